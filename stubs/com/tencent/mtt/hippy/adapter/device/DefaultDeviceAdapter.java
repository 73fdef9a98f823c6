/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): lets the app correct the screen
 * and window sizes that the engine gives the page.
 */
package com.tencent.mtt.hippy.adapter.device;

import android.content.Context;

import com.tencent.mtt.hippy.common.HippyMap;

public class DefaultDeviceAdapter {
    public void reviseDimensionIfNeed(Context context, HippyMap dimensionMap, boolean useScreenDisplay, boolean sizeSystemUIVisibilityChange) {
    }
}
