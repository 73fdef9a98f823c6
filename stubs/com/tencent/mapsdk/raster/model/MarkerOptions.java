/*
 * Stand-in for the maker's Tencent raster map SDK (com.tencent.mapsdk.raster.model): a marker to add:
 * its position, its view, and the pixel offsets of the view's and the info window's top-left
 * corners from the position.
 */
package com.tencent.mapsdk.raster.model;

import android.graphics.Point;
import android.view.View;

public final class MarkerOptions {
    LatLng position;
    View markerView;
    Point markerOffset = new Point();
    Point infoWindowOffset = new Point();

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions markerView(View view) {
        this.markerView = view;
        return this;
    }

    public MarkerOptions markerOffset(Point offset) {
        this.markerOffset = offset;
        return this;
    }

    public MarkerOptions infoWindowOffset(Point offset) {
        this.infoWindowOffset = offset;
        return this;
    }
}
