package com.tencent.friday.uikit.view.style;

import android.content.res.ColorStateList;
import android.graphics.Color;

import com.tencent.friday.uikit.jce.UnityKit.UKColor;

import java.util.ArrayList;

/**
 * Turns UKColors into Android colours and state lists.
 */
public final class ColorStyle {
    private ColorStyle() {
    }

    public static int getColor(UKColor color) {
        return Color.argb(color.a, color.r, color.g, color.b);
    }

    /** Pressed shows the highlighted colour, disabled the disabled one; either may be missing. */
    public static ColorStateList createColorStateList(UKColor normal, UKColor highlighted, UKColor disabled) {
        ArrayList<int[]> states = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        if (disabled != null) {
            states.add(new int[]{-android.R.attr.state_enabled});
            colors.add(getColor(disabled));
        }
        if (highlighted != null) {
            states.add(new int[]{android.R.attr.state_pressed});
            colors.add(getColor(highlighted));
        }
        states.add(new int[0]);
        colors.add(normal != null ? getColor(normal) : Color.BLACK);
        int[] colorArray = new int[colors.size()];
        for (int i = 0; i < colorArray.length; i++) {
            colorArray[i] = colors.get(i);
        }
        return new ColorStateList(states.toArray(new int[0][]), colorArray);
    }
}
