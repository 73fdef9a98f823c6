/*
 * Stand-in for the maker's Tencent raster map SDK (com.tencent.tencentmap.mapsdk.map): the map's
 * gesture and control switches. The map view reads the gesture switches; the scale bar is not drawn.
 */
package com.tencent.tencentmap.mapsdk.map;

public final class UiSettings {
    boolean scaleControlsEnabled = true;
    boolean scrollGesturesEnabled = true;
    boolean zoomGesturesEnabled = true;

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
