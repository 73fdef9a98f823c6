/*
 * Stand-in for the maker's Tencent raster map SDK (com.tencent.mapsdk.raster.model): a marker on
 * the map. Its view, and its info window while shown, are children of the map view, placed at the
 * marker's position plus their offsets.
 */
package com.tencent.mapsdk.raster.model;

import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

public final class Marker {
    private final MarkerOptions options;
    private final ViewGroup map;
    private final View view;
    private View infoWindow;
    private Object tag;
    private boolean removed;

    /** Made by the map; a marker without a view shows a small placeholder square. */
    public Marker(MarkerOptions options, ViewGroup map) {
        this.options = options;
        this.map = map;
        if (options.markerView != null) {
            view = options.markerView;
        } else {
            view = new View(map.getContext());
            view.setBackgroundColor(Color.RED);
            view.setLayoutParams(new ViewGroup.LayoutParams(24, 24));
        }
        map.addView(view);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        map.requestLayout();
    }

    public View getView() {
        return view;
    }

    public View getInfoWindow() {
        return infoWindow;
    }

    /** Shows the view as the info window, or with null hides it. */
    public void setInfoWindow(View window) {
        if (infoWindow != null) {
            map.removeView(infoWindow);
        }
        infoWindow = window;
        if (window != null) {
            map.addView(window);
        }
    }

    public void remove() {
        setInfoWindow(null);
        map.removeView(view);
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Puts the views where the marker's position shows on the map. */
    public void place(Point screen) {
        view.setX(screen.x + options.markerOffset.x);
        view.setY(screen.y + options.markerOffset.y);
        if (infoWindow != null) {
            infoWindow.setX(screen.x + options.infoWindowOffset.x);
            infoWindow.setY(screen.y + options.infoWindowOffset.y);
        }
    }
}
