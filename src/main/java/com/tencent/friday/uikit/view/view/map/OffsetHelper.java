package com.tencent.friday.uikit.view.view.map;

import android.graphics.Point;

import com.tencent.friday.uikit.common.ScreenUtils;
import com.tencent.friday.uikit.jce.UnityKit.UKPoint;
import com.tencent.friday.uikit.jce.UnityKit.UKSize;

/**
 * Offsets, in pixels, of a marker's icon and info window from the marker's position on the map:
 * where their top-left corners go.
 */
public final class OffsetHelper {
    private OffsetHelper() {
    }

    public static Point translateIconOffset(UKPoint offset) {
        return toPixels(offset);
    }

    /** The icon's bottom centre on the position. */
    public static Point getdefaultIconOffset(UKSize iconSize) {
        if (iconSize == null) {
            return new Point(0, 0);
        }
        return new Point(-ScreenUtils.dip2px(iconSize.getWidth().getVal()) / 2,
                -ScreenUtils.dip2px(iconSize.getHeight().getVal()));
    }

    public static Point translateInfowindowOffset(UKPoint offset) {
        return toPixels(offset);
    }

    /** Centred above the icon. */
    public static Point getDefaultInfoWindowOffset(UKSize iconSize, UKSize windowSize) {
        int iconHeight = iconSize != null ? ScreenUtils.dip2px(iconSize.getHeight().getVal()) : 0;
        return new Point(-ScreenUtils.dip2px(windowSize.getWidth().getVal()) / 2,
                -iconHeight - ScreenUtils.dip2px(windowSize.getHeight().getVal()));
    }

    private static Point toPixels(UKPoint offset) {
        return new Point(ScreenUtils.dip2px(offset.getX().getVal()), ScreenUtils.dip2px(offset.getY().getVal()));
    }
}
