package com.tencent.up.nb.common;

import android.content.Context;

public class ViewUtils {
    /**
     * Density-independent pixels to pixels, rounded: 10 dp at density 3.0 gives 30 px.
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
