/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): the older way to configure an
 * engine, by subclassing a host that gives its packages, core bundle and settings.
 */
package com.tencent.mtt.hippy;

import android.app.Application;

import com.tencent.mtt.hippy.bridge.bundleloader.HippyBundleLoader;

import java.util.List;

public abstract class HippyEngineHost {
    protected final Application application;

    public HippyEngineHost(Application application) {
        this.application = application;
    }

    protected abstract List<HippyAPIProvider> getPackages();

    protected abstract HippyBundleLoader getCoreBundleLoader();

    protected boolean enableHippyBufferBridge() {
        return false;
    }

    public HippyGlobalConfigs getHippyGlobalConfigs() {
        return null;
    }
}
