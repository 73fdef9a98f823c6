package com.tencent.friday.uikit.view.style;

import android.view.Gravity;
import android.widget.TextView;

/**
 * The engine's text alignment: 0 to 8, upper, middle and lower row, each left, centre and right.
 * Other values change nothing.
 */
public final class TextStyle {
    private static final int[] VERTICAL = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};
    private static final int[] HORIZONTAL = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};

    private TextStyle() {
    }

    public static void setUKTextAlignment(TextView view, int alignment) {
        if (alignment < 0 || alignment > 8) {
            return;
        }
        view.setGravity(VERTICAL[alignment / 3] | HORIZONTAL[alignment % 3]);
    }
}
