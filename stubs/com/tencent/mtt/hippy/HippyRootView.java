/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): the root view of a loaded page
 * (module); the page's components are added to it.
 */
package com.tencent.mtt.hippy;

import android.content.Context;
import android.widget.FrameLayout;

public class HippyRootView extends FrameLayout {
    private final String name;
    private final String bundlePath;

    public HippyRootView(Context context, String name, String bundlePath) {
        super(context);
        this.name = name;
        this.bundlePath = bundlePath;
    }

    public String getName() {
        return name;
    }

    public String getBundlePath() {
        return bundlePath;
    }
}
