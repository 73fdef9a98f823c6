/*
 * Loads the plugin package from the zip file in InitData by passing a Bundle of options to the
 * plugin manager's enter call. The flow then continues asynchronously. The dispatcher moves only
 * from the callbacks: onEnterComplete sends a box_tv_loadplugin event with code "0" and calls
 * next(), and onEnterError sends code "-1" with the error text and calls error(). process returns
 * as soon as the call has started.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.PluginManagerWrap;
import com.tencent.estv.host.callback.BaseEnterCallback;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.tga.tlog.TLog;

import java.util.Map;

public class ShadowPreloadTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_PreloadTask";
    private final Context context;

    public ShadowPreloadTask(Context context) {
        this.context = context;
    }

    @Override
    public void process(InitData initData, FlowTaskDispatcher<InitData> dispatcher) {
        TLog.i(TAG, "shadow preload start");
        long startTs = System.currentTimeMillis();
        // pluginZipFile must already be set by an earlier step in the flow, because its path is
        // read here directly.
        String zipPath = initData.pluginZipFile.getAbsolutePath();
        Bundle bundle = new Bundle();
        bundle.putString("PLUGIN_ZIP_PATH", zipPath);
        // Multi-process mode is the inverse of the local isSameProcess switch.
        bundle.putBoolean("KEY_MULTI_PROCESS", !initData.localSwitch.isSameProcess);
        bundle.putString("KEY_PLUGIN_PART_KEY", "shadow-app");
        // Tells the loader whether to delete compiled OAT files, as decided by shouldDeleteOat
        // below.
        bundle.putBoolean("KEY_DELETE_OAT", shouldDeleteOat(initData));
        TLog.i(TAG, "zip file path: " + zipPath);
        // Completion or failure arrives through this callback, which captures startTs for timing
        // and the dispatcher for moving the flow on.
        PluginManagerWrap.getInstance(context).enter(context, 1000L, bundle, new BaseEnterCallback() {
            // Load completion is ignored; only enter completion or enter error moves the flow.
            @Override
            public void onLoadComplete(Map<String, Object> pluginConfig) {
            }

            @Override
            public void onEnterComplete() {
                TLog.i(TAG, "preload finish");
                Map<String, String> params = Track.getInstance()
                        .buildAdditionParamsMap("0", (System.currentTimeMillis() - startTs) + "", "");
                Track.getInstance().event("box_tv_loadplugin", params);
                dispatcher.next();

            }

            @Override
            public void onEnterError(String errorMessage) {
                TLog.e(TAG, "preload fail");
                Map<String, String> params = Track.getInstance()
                        .buildAdditionParamsMap("-1", (System.currentTimeMillis() - startTs) + "", errorMessage);
                Track.getInstance().event("box_tv_loadplugin", params);
                dispatcher.error("shadow preload error");
            }
        });

    }


    /**
     * Returns false only when authInfo is present, the fix switch is on, the manufacturer matches
     * one of the two names (ignoring case) and the API level is exactly 31. Every other case
     * returns true, including an exception while reading the switch. For example, a matching
     * device on API 30 returns true at the SDK check.
     */
    private Boolean shouldDeleteOat(InitData initData) {
        try {
            if (initData.authInfo != null) {
                if (!ESTUtil.getSwitch(initData.authInfo, "huawei_fix_switch")) {
                    TLog.i(TAG,"shouldDeleteOat return, switch is closed");
                    return true;
                }
                if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER) && !"honor".equalsIgnoreCase(Build.MANUFACTURER)) {
                    TLog.i(TAG,"shouldDeleteOat return, manufacture is not matched");
                    return true;
                }
                if (Build.VERSION.SDK_INT != 31) {
                    TLog.i(TAG,"shouldDeleteOat return, sdk is not matched");
                    return true;
                }

                return false;
            }
        } catch (Exception e) {
            TLog.e(TAG, "shouldDeleteOat error : " + e.getMessage());
            return true;
        }
        // Reached only when authInfo is null.
        return true;
    }
}
