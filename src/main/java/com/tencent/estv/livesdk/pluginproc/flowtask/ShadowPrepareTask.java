/*
 * Does one-time process setup before plugin loading. It gives WebView a per-process data
 * directory, installs an Android-log logger factory for the plugin framework and, when a server
 * switch asks for it, recovers the dynamic runtime in the plugin process. A static flag makes
 * later runs in the same process skip straight to next(). Success and failure are reported as
 * box_tv_shadow_prepare events, and the dispatcher gets next() or error().
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.host.utils.AndroidLogLoggerFactory;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.shadow.core.common.LoggerFactory;
import com.tencent.estv.shadow.dynamic.host.DynamicRuntime;
import com.tencent.tga.tlog.TLog;

import java.util.List;
import java.util.Map;

public class ShadowPrepareTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_ShadowPrepareTask";
    private Context mContext;
    /**
     * Static, so all instances in the process share it. It is set only after every setup step
     * succeeds, so a failed run repeats the whole setup the next time the task runs.
     */
    private static boolean initialized = false;

    public ShadowPrepareTask(Context context) {
        mContext = context;
    }

    @Override
    public void process(InitData initData, FlowTaskDispatcher<InitData> flowTaskDispatcher) {
        if (initialized) {
            flowTaskDispatcher.next();
            return;
        }
        long startTs = System.currentTimeMillis();
        try {
            // Runs first because WebView's data directory suffix must be set before any WebView is
            // created in the process.
            setWebViewDataDirectorySuffix();
            LoggerFactory.setILoggerFactory(new AndroidLogLoggerFactory());
            // The switch is read from authInfo; any exception here lands in the catch and is
            // reported as a failure.
            Boolean shouldRecovery = Boolean.valueOf(ESTUtil.getSwitch(initData.authInfo, "should_recovery_switch"));
            if (shouldRecovery) {
                TLog.i(TAG, "should check recovery");
                checkRecoveryRuntime(mContext);
            }
            initialized = true;
            Map<String, String> params = Track.getInstance()
                    .buildAdditionParamsMap("0", (System.currentTimeMillis() - startTs) + "", "");
            Track.getInstance().event("box_tv_shadow_prepare", params);

            flowTaskDispatcher.next();
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> params = Track.getInstance()
                    .buildAdditionParamsMap("-1", (System.currentTimeMillis() - startTs) + "", e.getMessage());
            Track.getInstance().event("box_tv_shadow_prepare", params);
            flowTaskDispatcher.error("shadow prepare error");
        }
    }

    /**
     * Runs recovery only when the current process name ends with ":estPlugin"; in other processes
     * it does nothing.
     */
    public static void checkRecoveryRuntime(Context context) {

        if (isProcess(context, ":estPlugin")) {
            //只在插件进程执行恢复操作
            DynamicRuntime.recoveryRuntime(context);
        }

    }

    /**
     * Finds the running-process entry whose pid matches this process and tests its name suffix. If
     * no entry matches, the name stays empty and the result is false for any non-empty suffix.
     */
    private static boolean isProcess(Context context, String processSufix) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        String processName = "";
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == myPid) {
                processName = info.processName;
                break;
            }
        }
        return processName.endsWith(processSufix);
    }

    private static void setWebViewDataDirectorySuffix() {
        // WebView.setDataDirectorySuffix and Application.getProcessName exist only from API 28, so
        // older systems skip this step.
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }
        WebView.setDataDirectorySuffix(Application.getProcessName());
    }
}
