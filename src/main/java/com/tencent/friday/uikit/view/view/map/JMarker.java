package com.tencent.friday.uikit.view.view.map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.friday.uikit.common.ScreenUtils;
import com.tencent.friday.uikit.common.log.LogUtils;
import com.tencent.friday.uikit.controller.exception.UKExceptionManager;
import com.tencent.friday.uikit.jce.UnityKit.UKDouble;
import com.tencent.friday.uikit.jce.UnityKit.UKImageView;
import com.tencent.friday.uikit.jce.UnityKit.UKMarker;
import com.tencent.friday.uikit.jce.UnityKit.UKSize;
import com.tencent.friday.uikit.view.view.JImageView;
import com.tencent.friday.uikit.view.view.JTableView;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;

/**
 * One marker of a JMapView: its icon view, its info window (a table, made when first shown) and the
 * map's marker once it is added.
 */
public class JMarker {
    private final Context mContext;
    private final UKMarker mUKMarker;
    private final int mMapId;
    private View mIcon;
    private View mInfoWindow;
    private Marker mMarker;

    public JMarker(Context context, UKMarker marker, int mapId) {
        mContext = context;
        mUKMarker = marker;
        mMapId = mapId;
    }

    /** The icon's image at the icon's size; null without an icon, and the map shows its own. */
    public View getIcon() {
        if (mIcon == null && mUKMarker.getIcon() != null) {
            UKImageView image = new UKImageView();
            image.image = mUKMarker.getIcon().image;
            mIcon = new JImageView(mContext, image, false);
            UKSize size = mUKMarker.getIcon().getSize();
            if (size != null) {
                mIcon.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtils.dip2px(size.getWidth().getVal()),
                        ScreenUtils.dip2px(size.getHeight().getVal())));
            }
        }
        return mIcon;
    }

    public View getInfoWindow() {
        if (mInfoWindow == null && mUKMarker.getInfoWindow() != null) {
            mInfoWindow = new JTableView(mContext, mUKMarker.getInfoWindow().getTableView(), false).getView();
        }
        return mInfoWindow;
    }

    public void setMarker(Marker marker) {
        mMarker = marker;
    }

    public void removeMarker() {
        if (mMarker != null) {
            mMarker.remove();
            mMarker = null;
        }
    }

    public void setMarkerPosition(UKDouble latitude, UKDouble longitude) {
        if (mMarker == null) {
            return;
        }
        try {
            mMarker.setPosition(new LatLng(Double.parseDouble(latitude.getVal()), Double.parseDouble(longitude.getVal())));
            LogUtils.v("map " + mMapId + " marker " + mUKMarker.getId().getVal() + " moved");
        } catch (NumberFormatException e) {
            UKExceptionManager.throwException("parameter format is wrong");
        }
    }
}
