package com.tencent.friday.uikit.view.style;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.tencent.friday.uikit.common.ScreenUtils;
import com.tencent.friday.uikit.jce.UnityKit.UKBool;
import com.tencent.friday.uikit.jce.UnityKit.UKColor;
import com.tencent.friday.uikit.jce.UnityKit.UKRect;

/**
 * The style every view takes: background colour, visibility, rect and z-order. The z-order is the
 * view's Integer tag, by which Page sorts its children. A missing value changes nothing.
 */
public final class ViewStyle {
    private ViewStyle() {
    }

    public static void setBaseViewStyle(View view, UKColor backgroundColor, UKBool invisible, UKRect rect, int zIndex) {
        setBaseViewStyle(view, backgroundColor, invisible, rect, zIndex, false);
    }

    public static void setBaseViewStyle(View view, UKColor backgroundColor, UKBool invisible, UKRect rect, int zIndex, boolean isMap) {
        view.setTag(zIndex);
        setBackgroundColor(view, backgroundColor);
        setInvisible(view, invisible);
        setRec(view, rect, isMap);
    }

    public static void setRec(View view, UKRect rect) {
        setRec(view, rect, false);
    }

    /**
     * Sizes in layout params and positions by translation; a map, whose surface does not follow a
     * translation, is positioned in its layout params instead.
     */
    public static void setRec(View view, UKRect rect, boolean isMap) {
        if (rect == null) {
            return;
        }
        int x = ScreenUtils.dip2px(rect.getOrigin().getX().getVal());
        int y = ScreenUtils.dip2px(rect.getOrigin().getY().getVal());
        int width = ScreenUtils.dip2px(rect.getSize().getWidth().getVal());
        int height = ScreenUtils.dip2px(rect.getSize().getHeight().getVal());
        if (isMap) {
            view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
        } else {
            view.setTranslationX(x);
            view.setTranslationY(y);
            view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
        }
    }

    public static void setInvisible(View view, UKBool invisible) {
        if (invisible == null) {
            return;
        }
        view.setVisibility(invisible.getVal() ? View.INVISIBLE : View.VISIBLE);
    }

    public static void setBackgroundColor(View view, UKColor color) {
        if (color == null) {
            return;
        }
        view.setBackgroundColor(ColorStyle.getColor(color));
    }
}
