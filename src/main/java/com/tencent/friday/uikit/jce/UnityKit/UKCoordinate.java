package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A map coordinate. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKCoordinate {
    public UKDouble latitude;
    public UKDouble longitude;
    static final String[] TAGS = {"latitude", "longitude"};

    public UKCoordinate() {
    }

    public UKCoordinate(UKDouble latitude, UKDouble longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public UKDouble getLatitude() {
        return latitude;
    }

    public UKDouble getLongitude() {
        return longitude;
    }
}
