/*
 * Stand-in for the dynamic-load-apk plugin framework (com.ryg.dynamicload.internal.DLPluginManager),
 * which loads a plugin APK into the host and runs its activities inside the host's. Loading reads
 * the APK's package (a loaded package of the same version is kept); the plugin's code is outside
 * code and does not run here: starting a plugin activity is logged under the tag "DLPlugin" as
 * "start <package>/<activity> <extras>".
 */
package com.ryg.dynamicload.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.ryg.utils.DLUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class DLPluginManager {
    public static final int START_RESULT_SUCCESS = 0;
    public static final int START_RESULT_NO_PKG = 1;
    public static final int START_RESULT_NO_CLASS = 2;
    private static final String TAG = "DLPlugin";
    private static DLPluginManager sInstance;
    private final Context context;
    private final Map<String, DLPluginPackage> packages = new HashMap<>();

    private DLPluginManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DLPluginManager(context);
        }
        return sInstance;
    }

    /** The plugin package of the APK, or null when the file is no APK. */
    public synchronized DLPluginPackage loadApk(String dexPath, int version) {
        PackageInfo info = DLUtils.getPackageInfo(context, dexPath);
        if (info == null) {
            return null;
        }
        DLPluginPackage loaded = packages.get(info.packageName);
        if (loaded == null || loaded.version != version) {
            loaded = new DLPluginPackage(info, version);
            packages.put(info.packageName, loaded);
        }
        return loaded;
    }

    public synchronized int startPluginActivity(Context context, DLIntent intent) {
        DLPluginPackage plugin = packages.get(intent.getPluginPackage());
        if (plugin == null) {
            return START_RESULT_NO_PKG;
        }
        String activity = intent.getPluginClass() != null ? intent.getPluginClass() : plugin.defaultActivity;
        if (activity == null) {
            return START_RESULT_NO_CLASS;
        }
        Map<String, Object> extras = new TreeMap<>();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                extras.put(key, intent.getExtras().get(key));
            }
        }
        Log.i(TAG, "start " + plugin.packageName + "/" + activity + " " + extras);
        return START_RESULT_SUCCESS;
    }
}
