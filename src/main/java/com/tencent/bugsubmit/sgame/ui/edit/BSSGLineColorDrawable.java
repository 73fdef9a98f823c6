/*
 * Remembers the last ARGB color set on this gradient drawable in a public field.
 */
package com.tencent.bugsubmit.sgame.ui.edit;

import android.graphics.drawable.GradientDrawable;

public class BSSGLineColorDrawable extends GradientDrawable {
    public int color;

    @Override
    public void setColor(int argb) {
        color = argb;
        super.setColor(argb);
    }
}
