/*
 * Stand-in for the maker's Tencent raster map SDK (com.tencent.mapsdk.raster.model): the map's camera,
 * its centre and zoom.
 */
package com.tencent.mapsdk.raster.model;

public final class CameraPosition {
    private final LatLng target;
    private final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public LatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }
}
