/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): hands a component's touches to
 * the page's script. The script registers no touch handlers here, so a touch is left to the view.
 */
package com.tencent.mtt.hippy.uimanager;

import android.view.MotionEvent;
import android.view.View;

public class NativeGestureDispatcher {
    private final View target;

    public NativeGestureDispatcher(View target) {
        this.target = target;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        return false;
    }
}
