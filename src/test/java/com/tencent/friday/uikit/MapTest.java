package com.tencent.friday.uikit;

import static com.tencent.friday.uikit.Engine.b;
import static com.tencent.friday.uikit.Engine.callbacks;
import static com.tencent.friday.uikit.Engine.coordinate;
import static com.tencent.friday.uikit.Engine.i;
import static com.tencent.friday.uikit.Engine.png;
import static com.tencent.friday.uikit.Engine.point;
import static com.tencent.friday.uikit.Engine.rect;
import static com.tencent.friday.uikit.Engine.scene;
import static com.tencent.friday.uikit.Engine.send;
import static com.tencent.friday.uikit.Engine.size;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.friday.uikit.jce.UnityKit.UKMapView;
import com.tencent.friday.uikit.jce.UnityKit.UKMapViewMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKMapViewMethod_setMarkerPosition;
import com.tencent.friday.uikit.jce.UnityKit.UKMarker;
import com.tencent.friday.uikit.jce.UnityKit.UKMarkerIcon;
import com.tencent.friday.uikit.jce.UnityKit.UKMarkerInfoWindow;
import com.tencent.friday.uikit.jce.UnityKit.UKPage;
import com.tencent.friday.uikit.jce.UnityKit.UKSceneMethod;
import com.tencent.friday.uikit.view.ViewManager;
import com.tencent.friday.uikit.view.scene.Scene;
import com.tencent.friday.uikit.view.view.JMapView;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.LatLngBounds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

/** The map view: camera, limits, gestures, markers and its callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {
    private static final int MAP = 19;
    private JMapView map;

    static UKMapView map(int id) {
        UKMapView map = new UKMapView();
        map.id = i(id);
        map.rect = rect(40, 30, 400, 300);
        map.centerCoordinate = coordinate("39.9", "116.4");
        map.zoomLevel = i(12);
        map.minZoomLevel = i(5);
        map.maxZoomLevel = i(16);
        map.markers = new ArrayList<>(Arrays.asList(marker(1, "39.9", "116.4")));
        return map;
    }

    static UKMarker marker(int id, String latitude, String longitude) {
        UKMarker marker = new UKMarker();
        marker.id = i(id);
        marker.position = coordinate(latitude, longitude);
        marker.icon = new UKMarkerIcon();
        marker.icon.image = png(2, 2, Color.RED);
        marker.icon.size = size(20, 30);
        marker.infoWindow = new UKMarkerInfoWindow();
        marker.infoWindow.tableView = PageTest.table(0, "Shop", "Open");
        return marker;
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewManager.getInstance().setActivity(activity);
        ViewManagerTest.init(640, 360);
        UKPage page = new UKPage();
        page.id = i(1);
        page.rect = rect(0, 0, 640, 360);
        page.mapViews = new ArrayList<>(Arrays.asList(map(MAP)));
        UKSceneMethod add = new UKSceneMethod();
        add.addPage = page;
        scene(add);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Scene scene = (Scene) decor.getChildAt(decor.getChildCount() - 1);
        map = (JMapView) ((ViewGroup) scene.getChildAt(0)).getChildAt(0);
    }

    @After
    public void tearDown() {
        ViewManager.getInstance().release();
    }

    private static String coordinateText(LatLng position) {
        return "UKCoordinate{latitude=UKDouble{val=" + position.getLatitude() + "}, longitude=UKDouble{val="
                + position.getLongitude() + "}}";
    }

    /** The callback the map's camera now gives. */
    private String cameraCallback(int zoom, boolean atMin, boolean atMax) {
        LatLngBounds bounds = map.getProjection().getVisibleRegion().getLatLngBounds();
        return "UnityKit callback UKCallbackTarget{targetID=UKInt{val=" + MAP + "}, targetType=7, callbackType=1} "
                + "UKMapViewCallbackData_ValueChanged{centerCoordinate=" + coordinateText(map.getMap().getMapCenter())
                + ", zoomLevel=UKInt{val=" + zoom + "}, northeast=" + coordinateText(bounds.getNortheast())
                + ", southwest=" + coordinateText(bounds.getSouthwest()) + ", isMinZoom=UKBool{val=" + atMin
                + "}, isMaxZoom=UKBool{val=" + atMax + "}}";
    }

    private void drag(float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, toX, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, toX, 100, 0));
        Engine.idle();
    }

    @Test
    public void loadedMapReportsItsCamera() {
        assertEquals(400, map.getWidth());
        assertEquals(39.9, map.getMap().getMapCenter().getLatitude(), 0);
        assertEquals(12, map.getMap().getZoomLevel());
        assertEquals(cameraCallback(12, false, false), ViewManagerTest.last(callbacks()));
    }

    @Test
    public void dragReportsTheNewCameraWithItsBoundsEastOfWest() {
        drag(300, 100);
        LatLng center = map.getMap().getMapCenter();
        assertTrue(center.getLongitude() > 116.4);
        assertEquals(cameraCallback(12, false, false), ViewManagerTest.last(callbacks()));
        LatLngBounds bounds = map.getProjection().getVisibleRegion().getLatLngBounds();
        assertTrue(bounds.getNortheast().getLongitude() > bounds.getSouthwest().getLongitude());
    }

    @Test
    public void zoomStaysWithinItsLimitsAndGesturesCanBeDisabled() {
        UKMapViewMethod method = new UKMapViewMethod();
        method.setZoomLevel = i(20);
        method.setDisableScroll = b(true);
        send(MAP, method);
        assertEquals(16, map.getMap().getZoomLevel());
        String sent = ViewManagerTest.last(callbacks());
        assertTrue(sent, sent.endsWith("isMinZoom=UKBool{val=false}, isMaxZoom=UKBool{val=true}}"));

        int count = callbacks().size();
        LatLng center = map.getMap().getMapCenter();
        drag(300, 100);
        assertEquals(center, map.getMap().getMapCenter());
        assertEquals(count, callbacks().size());
    }

    @Test
    public void markersShowTheirIconsAndInfoWindows() {
        assertEquals(1, map.getChildCount());
        View icon = map.getChildAt(0);
        Point spot = map.getProjection().toScreenLocation(new LatLng(39.9, 116.4));
        assertEquals(spot.x - 10, icon.getX(), 0.5);
        assertEquals(spot.y - 30, icon.getY(), 0.5);

        icon.performClick();
        Engine.idle();
        ListView window = (ListView) map.getChildAt(1);
        assertEquals(2, window.getCount());
        assertEquals(spot.y - 30 - 90, window.getY(), 0.5);
        icon.performClick();
        assertEquals(1, map.getChildCount());

        UKMapViewMethod move = new UKMapViewMethod();
        move.addMarkers = new ArrayList<>(Arrays.asList(marker(2, "39.95", "116.4")));
        move.setMarkerPosition = new UKMapViewMethod_setMarkerPosition();
        move.setMarkerPosition.markerID = i(1);
        move.setMarkerPosition.position = coordinate("39.9", "116.45");
        send(MAP, move);
        assertEquals(2, map.getChildCount());
        assertTrue(icon.getX() > spot.x);
        assertTrue(map.getChildAt(1).getY() < spot.y - 30);

        UKMapViewMethod remove = new UKMapViewMethod();
        remove.removeMarkerByIDs = new ArrayList<>(Arrays.asList(i(1)));
        send(MAP, remove);
        assertEquals(1, map.getChildCount());
        UKMapViewMethod clear = new UKMapViewMethod();
        clear.clearAllMarkers = b(true);
        send(MAP, clear);
        assertEquals(0, map.getChildCount());
    }

    @Test
    public void markerWithAnUnreadablePositionIsSkipped() {
        UKMapViewMethod add = new UKMapViewMethod();
        add.addMarkers = new ArrayList<>(Arrays.asList(marker(3, "north", "116.4"), marker(4, "39.8", "116.4")));
        add.addMarkers.get(1).icon.offset = point(-5, -5);
        send(MAP, add);
        assertEquals(2, map.getChildCount());
        assertEquals(Arrays.asList("exception: map marker add error  id:3"), Engine.reports());
        Point spot = map.getProjection().toScreenLocation(new LatLng(39.8, 116.4));
        assertEquals(spot.x - 5, map.getChildAt(1).getX(), 0.5);
    }
}
