/*
 * Stand-in for the maker's Tencent raster map SDK (com.tencent.tencentmap.mapsdk.map): maps between
 * coordinates and the map view's pixels, in the Web Mercator projection with 256-pixel tiles.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Point;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.LatLngBounds;
import com.tencent.mapsdk.raster.model.VisibleRegion;

public final class Projection {
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(0, mapView.getHeight());
        LatLng northeast = fromScreenLocation(mapView.getWidth(), 0);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    public Point toScreenLocation(LatLng position) {
        double[] center = toWorld(mapView.getMap().getMapCenter());
        double[] point = toWorld(position);
        return new Point((int) Math.round(point[0] - center[0] + mapView.getWidth() / 2.0),
                (int) Math.round(point[1] - center[1] + mapView.getHeight() / 2.0));
    }

    LatLng fromScreenLocation(float x, float y) {
        double[] center = toWorld(mapView.getMap().getMapCenter());
        return fromWorld(center[0] + x - mapView.getWidth() / 2.0, center[1] + y - mapView.getHeight() / 2.0);
    }

    private double worldSize() {
        return 256 * Math.pow(2, mapView.getMap().getZoomLevel());
    }

    /** The position's pixel on the whole world's map at this zoom, x then y. */
    private double[] toWorld(LatLng position) {
        double size = worldSize();
        double sin = Math.sin(Math.toRadians(position.getLatitude()));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new double[]{(position.getLongitude() + 180) / 360 * size, y * size};
    }

    private LatLng fromWorld(double x, double y) {
        double size = worldSize();
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(latitude, x / size * 360 - 180);
    }
}
