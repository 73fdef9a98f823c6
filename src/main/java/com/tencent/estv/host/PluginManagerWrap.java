package com.tencent.estv.host;

import android.content.Context;
import android.os.Bundle;

import com.tencent.estv.shadow.dynamic.host.DynamicPluginManager;
import com.tencent.estv.shadow.dynamic.host.EnterCallback;

/**
 * The one Shadow plugin manager of the process. formId says what an enter does: 1000 preloads the
 * plugin zip, 1002 starts a plugin activity, 1003 calls a plugin method.
 */
public class PluginManagerWrap {
    private static volatile PluginManagerWrap instance;

    private final DynamicPluginManager mPluginManager = new DynamicPluginManager();

    private PluginManagerWrap() {
    }

    public static PluginManagerWrap getInstance(Context context) {
        if (instance == null) {
            synchronized (PluginManagerWrap.class) {
                if (instance == null) {
                    instance = new PluginManagerWrap();
                }
            }
        }
        return instance;
    }

    public void enter(Context context, long formId, Bundle bundle, EnterCallback callback) {
        mPluginManager.enter(context, formId, bundle, callback);
    }
}
