/*
 * Packs plugin launch and method-call requests into Bundles and passes them to
 * PluginManagerWrap.enter, always with the same plugin part key. startActivity builds and submits
 * its Bundle on a GeneralExecutor thread and passes no callback, so the caller gets no result.
 * callMethod builds its Bundle and enters on the caller's own thread, forwarding the given
 * EnterCallback.
 */
package com.tencent.estv.host;

import android.content.Context;
import android.os.Bundle;

import com.tencent.estv.host.flowTaskLib.GeneralExecutor;
import com.tencent.estv.shadow.dynamic.host.EnterCallback;

import java.io.File;

public class Shadow {

    private static final String TAG = "livesdk_Shadow";

    public static void startActivity(final Context context, final File pluginZipFile, final String activityClass, final Bundle extras) {

        GeneralExecutor.executor().execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                // pluginZipFile is dereferenced here on the executor thread, so a null file fails
                // there rather than in the caller.
                bundle.putString("PLUGIN_ZIP_PATH", pluginZipFile.getAbsolutePath());
                bundle.putString("KEY_PLUGIN_PART_KEY", "shadow-app");
                bundle.putString("KEY_ACTIVITY_CLASSNAME", activityClass);

                if (extras != null) {
                    bundle.putBundle("KEY_EXTRAS", extras);
                }

                PluginManagerWrap.getInstance(context).enter(context, 1002L, bundle, null);
            }
        });
    }

    public static void callMethod(Context context, String fullClassName, String methodName, String data, EnterCallback enterCallback) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_PARAMS", data);
        bundle.putString("KEY_METHOD", methodName);
        bundle.putString("KEY_CLASSNAME", fullClassName);
        bundle.putString("KEY_PLUGIN_PART_KEY", "shadow-app");
        PluginManagerWrap.getInstance(context).enter(context, 1003L, bundle, enterCallback);
    }

}
