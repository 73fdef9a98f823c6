package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A map marker. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKMarker {
    public UKInt id;
    public UKCoordinate position;
    public UKMarkerIcon icon;
    public UKMarkerInfoWindow infoWindow;
    static final String[] TAGS = {"id", "position", "icon", "infoWindow"};

    public UKInt getId() {
        return id;
    }

    public UKCoordinate getPosition() {
        return position;
    }

    public UKMarkerIcon getIcon() {
        return icon;
    }

    public UKMarkerInfoWindow getInfoWindow() {
        return infoWindow;
    }
}
