/*
 * Stand-in for the maker's Tencent raster map SDK (com.tencent.tencentmap.mapsdk.map): the map
 * view. A plain background stands for the tiles; markers and info windows are its children at
 * their positions. Dragging pans the camera and a double tap zooms in, each as UiSettings allows,
 * and the camera listener hears both. The map reports itself loaded once it is attached.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;

import java.util.Iterator;

public class MapView extends FrameLayout {
    private final TencentMap map = new TencentMap(this);
    private final Projection projection = new Projection(this);
    private final UiSettings uiSettings = new UiSettings();
    private final GestureDetector gestures;
    private boolean loaded;
    private boolean moving;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!uiSettings.scrollGesturesEnabled) {
                    return false;
                }
                LatLng center = projection.fromScreenLocation(getWidth() / 2f + distanceX, getHeight() / 2f + distanceY);
                map.setCenter(center);
                cameraChanged();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!uiSettings.zoomGesturesEnabled) {
                    return false;
                }
                map.setZoom(map.getZoomLevel() + 1);
                cameraChanged();
                return true;
            }
        });
    }

    public TencentMap getMap() {
        return map;
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void onDestroy() {
        for (Marker marker : map.markers) {
            marker.remove();
        }
        map.markers.clear();
        map.mapLoadedListener = null;
        map.cameraChangeListener = null;
    }

    private void cameraChanged() {
        moving = true;
        if (map.cameraChangeListener != null) {
            map.cameraChangeListener.onCameraChange(map.getCameraPosition());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && moving) {
            moving = false;
            if (map.cameraChangeListener != null) {
                map.cameraChangeListener.onCameraChangeFinish(map.getCameraPosition());
            }
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (map.mapLoadedListener != null) {
                        map.mapLoadedListener.onMapLoaded();
                    }
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Iterator<Marker> markers = map.markers.iterator();
        while (markers.hasNext()) {
            Marker marker = markers.next();
            if (marker.isRemoved()) {
                markers.remove();
            } else {
                marker.place(projection.toScreenLocation(marker.getPosition()));
            }
        }
    }
}
