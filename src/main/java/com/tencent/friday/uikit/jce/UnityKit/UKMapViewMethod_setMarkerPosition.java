package com.tencent.friday.uikit.jce.UnityKit;

/**
 * Moves one marker. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKMapViewMethod_setMarkerPosition {
    public UKInt markerID;
    public UKCoordinate position;
    static final String[] TAGS = {"markerID", "position"};

    public UKInt getMarkerID() {
        return markerID;
    }

    public UKCoordinate getPosition() {
        return position;
    }
}
