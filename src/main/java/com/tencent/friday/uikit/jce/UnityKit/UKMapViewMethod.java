package com.tencent.friday.uikit.jce.UnityKit;

import java.util.ArrayList;

/**
 * A command to a map view. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKMapViewMethod {
    public UKRect setRect;
    public UKBool setInvisible;
    public UKColor setBackgroundColor;
    public UKCoordinate setCenterCoordinate;
    public UKInt setZoomLevel;
    public UKBool setDisableScroll;
    public UKBool setDisableZoom;
    public UKBool setHideScale;
    public ArrayList<UKInt> removeMarkerByIDs;
    public UKBool clearAllMarkers;
    public ArrayList<UKMarker> addMarkers;
    public UKMapViewMethod_setMarkerPosition setMarkerPosition;
    static final String[] TAGS = {"setRect", "setInvisible", "setBackgroundColor", "setCenterCoordinate", "setZoomLevel", "setDisableScroll", "setDisableZoom", "setHideScale", "removeMarkerByIDs", "clearAllMarkers", "addMarkers", "setMarkerPosition"};
}
