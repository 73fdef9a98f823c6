package com.tencent.friday.uikit.jce.UnityKit;

import java.util.ArrayList;

/**
 * A map view. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKMapView {
    public UKInt id;
    public UKRect rect;
    public UKColor backgroundColor;
    public UKBool invisible;
    public int zIndex;
    public UKCoordinate centerCoordinate;
    public UKInt zoomLevel;
    public UKInt maxZoomLevel;
    public UKInt minZoomLevel;
    public UKBool hideScale;
    public UKBool disableScroll;
    public UKBool disableZoom;
    public ArrayList<UKMarker> markers;
    static final String[] TAGS = {"id", "rect", "backgroundColor", "invisible", "zIndex", "centerCoordinate", "zoomLevel", "maxZoomLevel", "minZoomLevel", "hideScale", "disableScroll", "disableZoom", "markers"};

    public UKInt getId() {
        return id;
    }

    public UKRect getRect() {
        return rect;
    }

    public UKColor getBackgroundColor() {
        return backgroundColor;
    }

    public UKBool getInvisible() {
        return invisible;
    }

    public int getZIndex() {
        return zIndex;
    }

    public UKCoordinate getCenterCoordinate() {
        return centerCoordinate;
    }

    public UKInt getZoomLevel() {
        return zoomLevel;
    }

    public UKInt getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public UKInt getMinZoomLevel() {
        return minZoomLevel;
    }

    public ArrayList<UKMarker> getMarkers() {
        return markers;
    }
}
