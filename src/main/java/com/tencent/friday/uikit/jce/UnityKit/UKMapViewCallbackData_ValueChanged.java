package com.tencent.friday.uikit.jce.UnityKit;

/**
 * The map's camera: centre, zoom, the visible bounds and whether the zoom is at a limit. A
 * UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKMapViewCallbackData_ValueChanged {
    public UKCoordinate centerCoordinate;
    public UKInt zoomLevel;
    public UKCoordinate northeast;
    public UKCoordinate southwest;
    public UKBool isMinZoom;
    public UKBool isMaxZoom;
    static final String[] TAGS = {"centerCoordinate", "zoomLevel", "northeast", "southwest", "isMinZoom", "isMaxZoom"};

    public UKMapViewCallbackData_ValueChanged() {
    }

    public UKMapViewCallbackData_ValueChanged(UKCoordinate centerCoordinate, UKInt zoomLevel, UKCoordinate northeast, UKCoordinate southwest, UKBool isMinZoom, UKBool isMaxZoom) {
        this.centerCoordinate = centerCoordinate;
        this.zoomLevel = zoomLevel;
        this.northeast = northeast;
        this.southwest = southwest;
        this.isMinZoom = isMinZoom;
        this.isMaxZoom = isMaxZoom;
    }
}
