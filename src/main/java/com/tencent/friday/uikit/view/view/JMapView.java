/*
 * Wraps the Tencent raster MapView as a view built from a UKMapView description and driven
 * afterwards by byte-array events. The constructor captures the TencentMap and Projection, then
 * applies the id, style, centre, zoom limits and level, gesture and scale flags and the markers,
 * installs itself as the info-window adapter and registers with JEventManager. Markers are kept as
 * JMarker objects keyed by marker id, and each SDK Marker carries the same id as its tag so
 * getInfoWindow can find its JMarker. Camera moves that finish, the map-loaded signal, and centre
 * or zoom changes that arrive by event all feed onMapStatusChangeCallback, which sends centre,
 * zoom, visible bounds and min/max flags through MsgCenter.
 */
package com.tencent.friday.uikit.view.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.friday.uikit.common.jce.JceParser;
import com.tencent.friday.uikit.common.log.LogUtils;
import com.tencent.friday.uikit.controller.event.IEventMonitor;
import com.tencent.friday.uikit.controller.event.JEventManager;
import com.tencent.friday.uikit.controller.exception.UKExceptionConstant;
import com.tencent.friday.uikit.controller.exception.UKExceptionManager;
import com.tencent.friday.uikit.jce.UnityKit.UKBool;
import com.tencent.friday.uikit.jce.UnityKit.UKCallbackTarget;
import com.tencent.friday.uikit.jce.UnityKit.UKCoordinate;
import com.tencent.friday.uikit.jce.UnityKit.UKDouble;
import com.tencent.friday.uikit.jce.UnityKit.UKInt;
import com.tencent.friday.uikit.jce.UnityKit.UKMapView;
import com.tencent.friday.uikit.jce.UnityKit.UKMapViewCallbackData_ValueChanged;
import com.tencent.friday.uikit.jce.UnityKit.UKMapViewMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKMapViewMethod_setMarkerPosition;
import com.tencent.friday.uikit.jce.UnityKit.UKMarker;
import com.tencent.friday.uikit.msgcenter.MsgCenter;
import com.tencent.friday.uikit.view.ILifeCycle;
import com.tencent.friday.uikit.view.style.ViewStyle;
import com.tencent.friday.uikit.view.view.map.JMarker;
import com.tencent.friday.uikit.view.view.map.OffsetHelper;
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.mapsdk.raster.model.VisibleRegion;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.Projection;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JMapView extends MapView implements UKExceptionConstant, ILifeCycle, IEventMonitor, TencentMap.InfoWindowAdapter {

    /**
     * Stays -1 when no id is given; it is both the JEventManager key and the target id in every
     * status callback.
     */
    public int id = -1;
    private Context mContext;
    /**
     * tencentmap and projection are read once in the constructor, and every later map call and
     * bounds query goes through them.
     */
    private TencentMap tencentmap;
    private Projection projection;
    /**
     * A marker whose id already exists replaces the earlier entry through put, so remove and clear
     * reach only the JMarker stored last for that id.
     */
    private HashMap<Integer, JMarker> markersHashMap = new HashMap<>();
    /**
     * max_zoom and min_zoom are kept here as well as in the SDK because the isMaxZoom and
     * isMinZoom flags in the status callback compare against them.
     */
    private int max_zoom = 18;
    private int min_zoom = 5;
    /**
     * Holds the zoom level requested most recently; onMapLoaded compares the map's zoom with it to
     * decide whether to report.
     */
    private int orignal_zoom = 18;

    public JMapView(final Context context, UKMapView mapView) {
        super(context);
        this.mContext = context;
        // Both are fetched before initView, because initView and the listeners it installs use
        // these fields.
        this.tencentmap = getMap();
        this.projection = getProjection();
        initView(mapView);
        onCreate();
    }


    public void initView(final UKMapView mapView) {
        if (mapView == null) {
            UKExceptionManager.throwException("parameter is null");
            return;
        }
        setId(mapView.getId()); //必须第一个设置
        ViewStyle.setBaseViewStyle(this, mapView.getBackgroundColor(), mapView.getInvisible(), mapView.getRect(), mapView.getZIndex(), true);
        // false suppresses the status callback during setup; the first report comes from the
        // map-loaded listener instead.
        setCenterCoordinate(mapView.getCenterCoordinate(), false);

        // 设置地图缩放级别属性
        setMaxZoomLevel(mapView.getMaxZoomLevel());
        setMinZoomLevel(mapView.getMinZoomLevel());
        // Besides zooming the map, this stores orignal_zoom, which the map-loaded listener depends
        // on.
        setZoomLevel(mapView.getZoomLevel(), false);

        hideScale(mapView.hideScale);
        disableScroll(mapView.disableScroll);
        disableZoom(mapView.disableZoom);

        addMarkers(mapView.getMarkers());
        // The adapter is installed after the markers are added; its lookups use the tags that
        // addMarkers sets.
        setInfoWindowMonitor();

        //侦听地图变化
        tencentmap.setOnMapCameraChangeListener(mapCameraChangeListener);
        tencentmap.setOnMapLoadedListener(mapLoadedListener);
    }

    public void setId(UKInt id) {
        if (id == null) {
            return;
        }
        this.id = id.getVal();
    }

    /**
     * @param centerCoordinate 设置地图中心点
     */
    public void setCenterCoordinate(UKCoordinate centerCoordinate, boolean isNeedCallBack) {
        if (centerCoordinate == null) {
            return;
        }
        try {
            // Coordinates arrive as strings inside UKDouble; an unparsable string or a missing
            // latitude or longitude object throws, and the catch reports it as a format error.
            double latitude = Double.parseDouble(centerCoordinate.getLatitude().getVal());
            double longitude = Double.parseDouble(centerCoordinate.getLongitude().getVal());
            LogUtils.v("set center coordinate,lat:" + latitude + " lng:" + longitude);
            tencentmap.setCenter(new LatLng(latitude, longitude));
            // The callback uses the coordinates just set together with the map's current zoom.
            if (isNeedCallBack)
                onMapStatusChangeCallback(latitude, longitude, tencentmap.getZoomLevel());
        } catch (Exception e) {
            UKExceptionManager.throwException("parameter format is wrong");
        }

    }

    /**
     * @param zoomLevel 设置缩放等级
     */
    public void setZoomLevel(UKInt zoomLevel, boolean isNeedCallBack) {
        if (zoomLevel == null) {
            return;
        }
        // The level is stored as given, with no clamping to min_zoom or max_zoom here.
        orignal_zoom = zoomLevel.getVal();
        tencentmap.setZoom(orignal_zoom);
        if (isNeedCallBack)
            onMapStatusChangeCallback(tencentmap.getMapCenter().getLatitude(), tencentmap.getMapCenter().getLongitude(), orignal_zoom);
    }

    /**
     * @param hideScale 设置是否隐藏比例尺
     */
    public void hideScale(UKBool hideScale) {
        if (hideScale == null) {
            return;
        }
        // The flag is inverted: hideScale true turns the scale control off. The two gesture
        // setters below invert their flags in the same way.
        getUiSettings().setScaleControlsEnabled(!hideScale.getVal());
    }

    /**
     * @param disableScroll 设置是否禁止拖动
     */
    public void disableScroll(UKBool disableScroll) {
        if (disableScroll == null) {
            return;
        }
        getUiSettings().setScrollGesturesEnabled(!disableScroll.getVal());
    }

    /**
     * @param disableZoom 设置是否禁止缩放操作
     */
    public void disableZoom(UKBool disableZoom) {
        if (disableZoom == null) {
            return;
        }
        getUiSettings().setZoomGesturesEnabled(!disableZoom.getVal());
    }

    /**
     * @param maxZoomLevel 设置最大缩放级别
     */
    public void setMaxZoomLevel(UKInt maxZoomLevel) {
        if (maxZoomLevel == null) {
            return;
        }
        max_zoom = maxZoomLevel.getVal();
        tencentmap.setMaxZoomLevel(max_zoom);
    }

    /**
     * @param minZoomLevel 设置最小缩放级别
     */
    public void setMinZoomLevel(UKInt minZoomLevel) {
        if (minZoomLevel == null) {
            return;
        }
        min_zoom = minZoomLevel.getVal();
        tencentmap.setMinZoomLevel(min_zoom);
    }

    /**
     * @param markers 添加marker
     */
    public void addMarkers(ArrayList<UKMarker> markers) {

        // A null or empty list does nothing, not even the start-of-add log.
        if (markers == null) return;
        if (markers.size() == 0) return;
        LogUtils.v("start add marker");

        for (UKMarker marker : markers) {

            // Each marker has its own try, so a bad entry is reported with its id (or null) and
            // the loop goes on to the next one.
            try {
                double lat = Double.parseDouble(marker.getPosition().getLatitude().getVal());
                double lng = Double.parseDouble(marker.getPosition().getLongitude().getVal());
                JMarker jmarker = new JMarker(mContext, marker, id);

                MarkerOptions options = new MarkerOptions()
                        .position(new LatLng(lat, lng))
                        .markerView(jmarker.getIcon());
                // An explicit icon offset is translated; without one, a default offset is derived
                // from the icon size.
                if (marker.getIcon() != null) {
                    options.markerOffset(marker.getIcon().getOffset() != null
                            ? OffsetHelper.translateIconOffset(marker.getIcon().getOffset())
                            : OffsetHelper.getdefaultIconOffset(marker.getIcon().getSize()));
                }
                // An info-window offset is set only when it can be derived: from an explicit
                // offset, or otherwise from the icon size and the size of the info window's table
                // view rect.
                if (marker.getInfoWindow() != null
                        && (marker.getInfoWindow().getOffset() != null || marker.getIcon() != null)) {
                    options.infoWindowOffset(
                            marker.getInfoWindow().getOffset() != null
                                    ? OffsetHelper.translateInfowindowOffset(marker.getInfoWindow().getOffset())
                                    : OffsetHelper.getDefaultInfoWindowOffset(marker.getIcon().getSize(),
                                    marker.getInfoWindow()
                                            .getTableView().getRect().getSize()));
                }

                // The marker id is read before addMarker, so a missing id throws before any SDK
                // marker is created.
                int markerId = marker.getId().getVal();
                Marker mapMarker = tencentmap.addMarker(options);
                // The tag links the SDK marker back to its JMarker; getInfoWindow casts it to int.
                mapMarker.setTag(markerId);
                jmarker.setMarker(mapMarker);
                markersHashMap.put(markerId, jmarker);
            } catch (Exception e) {
                UKExceptionManager.throwException("map marker add error " + " id:" + (marker.getId() != null ? marker.getId().getVal() : null));
            }
        }
        if (markersHashMap != null) {
            LogUtils.v("current size of marker list :" + markersHashMap.size());
        }
    }

    /**
     * @param markerIDs 按IDs移除marker
     */
    public synchronized void removeMarkerByIDs(ArrayList<UKInt> markerIDs) {
        // The list must not be null; ids that have no tracked marker are skipped.
        for (UKInt markerID : markerIDs) {
            // This local id shadows the view's own id field inside the loop.
            int id = markerID.getVal();
            JMarker marker = markersHashMap.get(id);
            if (marker != null) {
                marker.removeMarker();
                markersHashMap.remove(id);
            }
        }
    }

    /**
     * 清除所有marker icon
     */
    public synchronized void clearAllMarkers() {
        // Each JMarker removes its own map marker first; the map is cleared only after the loop,
        // so the entry set is not changed while it is being iterated.
        for (Map.Entry<Integer, JMarker> entry : markersHashMap.entrySet()) {
            entry.getValue().removeMarker();
        }
        //全部移除
        markersHashMap.clear();
    }

    /**
     * @param method 配置新经纬度位置
     */
    public void setMarkerPosition(UKMapViewMethod_setMarkerPosition method) {
        // The method, its marker id and its position must all be non-null; an unknown id is
        // ignored.
        UKInt markerID = method.getMarkerID();
        UKCoordinate coordinate = method.getPosition();
        JMarker jMarker = markersHashMap.get(markerID.getVal());
        if (jMarker != null) {
            jMarker.setMarkerPosition(coordinate.getLatitude(), coordinate.getLongitude());
        }
    }


    public void setInfoWindowMonitor() {
        // Registering this view makes the SDK call getInfoWindow to supply each marker's info
        // window.
        tencentmap.setInfoWindowAdapter(JMapView.this);
    }


    @Override
    public void onEvent(byte[] event) {
        UKMapViewMethod method = JceParser.Parser(event, UKMapViewMethod.class);
        if (method == null) {
            return;
        }
        if (method.setRect != null) {
            // The extra true matches the flag passed to setBaseViewStyle in initView.
            ViewStyle.setRec(this, method.setRect, true);
        }
        if (method.setInvisible != null) {
            ViewStyle.setInvisible(this, method.setInvisible);
        }
        if (method.setBackgroundColor != null) {
            ViewStyle.setBackgroundColor(this, method.setBackgroundColor);
        }


        if (method.setCenterCoordinate != null) {
            // Unlike in initView, centre and zoom changes that arrive by event also send a status
            // callback.
            setCenterCoordinate(method.setCenterCoordinate, true);
        }

        if (method.setZoomLevel != null) {
            setZoomLevel(method.setZoomLevel, true);
        }

        if (method.setDisableScroll != null) {
            disableScroll(method.setDisableScroll);
        }
        if (method.setDisableZoom != null) {
            disableZoom(method.setDisableZoom);
        }
        if (method.setHideScale != null) {
            hideScale(method.setHideScale);
        }

        // Removal and clearing run before adding, and the position update runs last, so a single
        // event can replace the marker set and then move a marker it just added.
        if (method.removeMarkerByIDs != null) {
            removeMarkerByIDs(method.removeMarkerByIDs);
        }
        if (method.clearAllMarkers != null) {
            clearAllMarkers();
        }
        if (method.addMarkers != null) {
            addMarkers(method.addMarkers);
        }
        if (method.setMarkerPosition != null) {
            setMarkerPosition(method.setMarkerPosition);
        }
    }

    private TencentMap.OnMapLoadedListener mapLoadedListener = new TencentMap.OnMapLoadedListener() {
        @Override
        public void onMapLoaded() {
            //加载完成时若缩放级别没有变化 主动回调地图状态
            if (tencentmap.getZoomLevel() == orignal_zoom) {
                // Wraps the current centre and zoom in a CameraPosition so that the same overload
                // used by the camera listener handles this report too.
                CameraPosition position = new CameraPosition(tencentmap.getMapCenter(), tencentmap.getZoomLevel());
                onMapStatusChangeCallback(position);
            }
        }
    };

    private TencentMap.OnMapCameraChangeListener mapCameraChangeListener = new TencentMap.OnMapCameraChangeListener() {
        // Intermediate camera frames report nothing; only onCameraChangeFinish sends a status
        // callback.
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            onMapStatusChangeCallback(cameraPosition);
        }
    };

    public void onMapStatusChangeCallback(CameraPosition mapStatus) {
        if (mapStatus == null) {
            return;
        }
        // The zoom is truncated to an int, for example 12.7 becomes 12.
        onMapStatusChangeCallback(mapStatus.getTarget().getLatitude(), mapStatus.getTarget().getLongitude(), (int) (mapStatus.getZoom()));
    }

    /**
     * 地图状态改变回调
     *
     * @param lat  纬度
     * @param lng  经度
     * @param zoom 缩放等级
     */
    public void onMapStatusChangeCallback(double lat, double lng, int zoom) {
        // Numbers are sent as strings, built with String.valueOf.
        UKCoordinate coordinate = new UKCoordinate(new UKDouble(String.valueOf(lat)), new UKDouble(String.valueOf(lng)));
        UKInt zoom_level = new UKInt(zoom);

        // Bounds are read from the projection when the callback runs, so they reflect the current
        // camera and not necessarily the lat and lng passed in.
        VisibleRegion region = projection.getVisibleRegion();

        double northeast_lat = region.getLatLngBounds().getNortheast().getLatitude();
        double northeast_lng = region.getLatLngBounds().getNortheast().getLongitude();
        double southwest_lat = region.getLatLngBounds().getSouthwest().getLatitude();
        double southwest_lng = region.getLatLngBounds().getSouthwest().getLongitude();

        UKCoordinate northeast = new UKCoordinate(new UKDouble(String.valueOf(northeast_lat)), new UKDouble(String.valueOf(northeast_lng)));
        UKCoordinate southwest = new UKCoordinate(new UKDouble(String.valueOf(southwest_lat)), new UKDouble(String.valueOf(southwest_lng)));

        double now_zoom = tencentmap.getZoomLevel();
        //判断是否到最大最小缩放处

        boolean isMinZoom = Math.abs(now_zoom - min_zoom) < 0.1;
        boolean isMaxZoom = Math.abs(max_zoom - now_zoom) < 0.1;

        //case 1 map status change
        MsgCenter.getInstance().sendMsg(
                createCallbackTarget(1),
                createMapStatusChangeData(
                        coordinate,
                        zoom_level,
                        northeast,
                        southwest,
                        new UKBool(isMinZoom),
                        new UKBool(isMaxZoom)
                )
        );
    }

    private UKCallbackTarget createCallbackTarget(int type) {
        // Builds the target from this view's id, the value 7 and the callback type; type 1 is the
        // map-status change.
        return new UKCallbackTarget(new UKInt(id), 7, type);
    }

    private UKMapViewCallbackData_ValueChanged createMapStatusChangeData(UKCoordinate center_lat_lng, UKInt zoom_level,
                                                                         UKCoordinate northeast, UKCoordinate southwest, UKBool isMinZoom, UKBool isMaxZoom) {
        return new UKMapViewCallbackData_ValueChanged(center_lat_lng, zoom_level, northeast, southwest, isMinZoom, isMaxZoom);
    }

    @Override
    public void onCreate() {
        JEventManager.getInstance().addMonitor(id, this);
    }

    @Override
    public void onDestroy() {
        // After the SDK teardown, the view unregisters and forgets its markers without removing
        // each one from the map individually.
        super.onDestroy();
        JEventManager.getInstance().removeMonitor(id);
        markersHashMap.clear();
        // This only requests a collection; the JVM may ignore it.
        System.gc();
    }

    @Override
    public void onRemoveFromParent() {
        onDestroy();
        if (null != getParent()) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {

        // The tag must be the Integer set in addMarkers; an id with no tracked marker is reported
        // and gets no info window.
        int id = (int) marker.getTag();
        JMarker jMarker = markersHashMap.get(id);
        if (jMarker != null) {
            return jMarker.getInfoWindow();
        }
        UKExceptionManager.throwException("marker id: " + id + "  " + "map marker click error");
        return null;
    }

    @Override
    public void onInfoWindowDettached(Marker marker, View view) {
        // 隐藏view时的回调 目前未处理
    }


}
