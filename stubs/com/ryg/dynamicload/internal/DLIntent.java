/*
 * Stand-in for the dynamic-load-apk plugin framework (com.ryg.dynamicload.internal.DLIntent): an
 * intent for a plugin's activity, named by the plugin's package and class (null: its first one).
 */
package com.ryg.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {
    private final String pluginPackage;
    private final String pluginClass;

    public DLIntent(String pluginPackage, String pluginClass) {
        this.pluginPackage = pluginPackage;
        this.pluginClass = pluginClass;
    }

    public String getPluginPackage() {
        return pluginPackage;
    }

    public String getPluginClass() {
        return pluginClass;
    }
}
