/*
 * Stand-in for the maker's Tencent raster map SDK (com.tencent.mapsdk.raster.model): the part of the
 * map that the view shows.
 */
package com.tencent.mapsdk.raster.model;

public final class VisibleRegion {
    private final LatLngBounds bounds;

    public VisibleRegion(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public LatLngBounds getLatLngBounds() {
        return bounds;
    }
}
