/*
 * Stand-in for the maker's Tencent raster map SDK (com.tencent.tencentmap.mapsdk.map): the map's
 * camera (centre and zoom within its limits), its markers and its listeners. No tiles are fetched.
 * The camera listener hears the user's gestures on the map view, not the calls made here.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.view.View;

import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;

public class TencentMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        void onInfoWindowDettached(Marker marker, View view);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final MapView mapView;
    private LatLng center = new LatLng(0, 0);
    private int zoom = 10;
    private int minZoom = 4;
    private int maxZoom = 18;
    final ArrayList<Marker> markers = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    OnMapLoadedListener mapLoadedListener;
    OnMapCameraChangeListener cameraChangeListener;

    TencentMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        mapView.requestLayout();
    }

    public LatLng getMapCenter() {
        return center;
    }

    public void setZoom(int zoom) {
        this.zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        mapView.requestLayout();
    }

    public int getZoomLevel() {
        return zoom;
    }

    public void setMaxZoomLevel(int maxZoom) {
        this.maxZoom = maxZoom;
        setZoom(zoom);
    }

    public void setMinZoomLevel(int minZoom) {
        this.minZoom = minZoom;
        setZoom(zoom);
    }

    /** A tap on the marker's view shows its info window from the adapter, a second tap hides it. */
    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options, mapView);
        marker.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleInfoWindow(marker);
            }
        });
        markers.add(marker);
        mapView.requestLayout();
        return marker;
    }

    private void toggleInfoWindow(Marker marker) {
        View shown = marker.getInfoWindow();
        if (shown != null) {
            marker.setInfoWindow(null);
            infoWindowAdapter.onInfoWindowDettached(marker, shown);
        } else if (infoWindowAdapter != null) {
            marker.setInfoWindow(infoWindowAdapter.getInfoWindow(marker));
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapCameraChangeListener(OnMapCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    CameraPosition getCameraPosition() {
        return new CameraPosition(center, zoom);
    }
}
