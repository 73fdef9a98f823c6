package com.tencent.friday.uikit.view.style;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.tencent.friday.uikit.jce.UnityKit.UKImage;
import com.tencent.friday.uikit.jce.UnityKit.UKTriStateImage;

/**
 * A background that follows a button's state: pressed shows the highlighted image, disabled the
 * disabled one, else the normal one.
 */
public final class SelectorStyle {
    private SelectorStyle() {
    }

    public static StateListDrawable getStateListDrawable(Context context, UKTriStateImage images) {
        StateListDrawable drawable = new StateListDrawable();
        addState(drawable, context, new int[]{-android.R.attr.state_enabled}, images.disabledImage);
        addState(drawable, context, new int[]{android.R.attr.state_pressed}, images.highlightedImage);
        addState(drawable, context, new int[0], images.normalImage);
        return drawable;
    }

    private static void addState(StateListDrawable drawable, Context context, int[] state, UKImage image) {
        Drawable stateDrawable = DrawableStyle.getDrawble(context, image);
        if (stateDrawable != null) {
            drawable.addState(state, stateDrawable);
        }
    }
}
