/*
 * Initializes a crash-reporting SDK through reflection, using IDs read from the app config JSON
 * produced by the skin parsing step. It picks the ID by matching the running package name against
 * two configured bundle IDs. When a crashSightUrl is configured it loads the crashsight
 * CrashReport class first and sets its server URL before init; otherwise it looks for one of two
 * bugly CrashReport classes. Reflection failures are tracked as "-1" events and logged, and the
 * task always records a "0" event and advances.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.StringUtils;
import com.tencent.tga.tlog.TLog;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * bugly初始化
 */
public class InitBuglyTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_InitBugly";

    private Context mContext;
    /**
     * Shared with the invoke methods so their failure events report time measured from the start
     * of process.
     */
    private long mStartTime;

    public InitBuglyTask(Context context) {
        mContext = context;
    }

    @Override
    public void process(InitData data, FlowTaskDispatcher<InitData> dispatcher) {
        // Set here, before the helper methods read it.
        mStartTime = System.currentTimeMillis();

        try {
            String packageName;
            // Parses data.appConfig, which ParseSkinConfigTask sets; a null or malformed config
            // throws here and is caught below, so the SDK is skipped.
            JSONObject jsonObject = new JSONObject(data.appConfig);
            String gameBundleId = jsonObject.optString("game_bundle_id");
            String tiyanBundleId = jsonObject.optString("tiyan_bundle_id");
            String gameBuglyId = null;
            packageName = mContext.getPackageName();
            // If the package matches neither bundle ID, gameBuglyId stays null and no SDK is
            // initialized.
            if (TextUtils.equals(packageName, gameBundleId)) {
                gameBuglyId = jsonObject.optString("game_bugly_id");
            } else if (TextUtils.equals(packageName, tiyanBundleId)) {
                gameBuglyId = jsonObject.optString("tiyan_bugly_id");
            }
            // optString returns an empty string when the key is missing, which selects the bugly
            // path in initSDK.
            String crashSightUrl = jsonObject.optString("crashSightUrl");

            if (StringUtils.isNotEmpty(gameBuglyId)) {
                initSDK(gameBuglyId, crashSightUrl, TextUtils.equals(data.initParamBean.isDebug, "1"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tracked on every run, so a failed init produces a "-1" event from the helper followed by
        // this "0" event.
        Track.getInstance().event("box_tv_init_bugly", Track.getInstance().buildAdditionParamsMap("0", System.currentTimeMillis() - mStartTime + "", ""));

        dispatcher.next();
    }

    private void initSDK(String buglyId, String crashSightUrl, boolean debug) {
        TLog.i(TAG, "initSDK, buglyId = " + buglyId + ", crashSightUrl = " + crashSightUrl);

        // A non-empty URL selects the path that looks for the crashsight class first.
        if (StringUtils.isNotEmpty(crashSightUrl)) {
            invokeCrashSightSDK(buglyId, crashSightUrl, debug);
        } else {
            invokeBuglySDK(buglyId, debug);
        }
    }

    private void invokeBuglySDK(String gameBuglyId, boolean debug) {
        try {
            // Passing false skips the crashsight class, so only the two bugly class names are
            // tried.
            Class clazz = getCrashReport(false);

            if (clazz != null) {
                TLog.i(TAG, "CrashReport is :" + clazz);
                Method method = clazz.getDeclaredMethod("initCrashReport", Context.class, String.class, boolean.class);
                // initCrashReport is called as a static method, hence the null receiver.
                method.invoke(null, mContext, gameBuglyId, debug);

                TLog.i(TAG, "invokeBuglySDK初始化成功");
            }
        } catch (Exception e) {
            Track.getInstance().event("box_tv_init_bugly", Track.getInstance().buildAdditionParamsMap("-1",
                    System.currentTimeMillis() - mStartTime + "", "bugly: " + e.getMessage()));

            TLog.e(TAG, "invokeBuglySDK初始化失败:" + e.getMessage());
        }
    }


    private void invokeCrashSightSDK(String gameBuglyId, String crashsightUrl, boolean debug) {
        try {
            // If the crashsight class is absent this falls back to a bugly class; should that
            // class lack setServerUrl, getDeclaredMethod throws and the failure is tracked below.
            Class cc = getCrashReport(true);

            if (cc != null) {
                TLog.i(TAG, "CrashReport is :" + cc);

                //设置sdk的服务器地址
                Method setServerUrl = cc.getDeclaredMethod("setServerUrl", String.class);
                // The server URL is set before initCrashReport is called.
                setServerUrl.invoke(null, crashsightUrl);

                Method init = cc.getDeclaredMethod("initCrashReport", Context.class, String.class, boolean.class);

                init.invoke(null, mContext, gameBuglyId, debug);

                TLog.i(TAG, "invokeCrashSightSDK初始化成功");
            }
        } catch (Exception e) {
            Track.getInstance().event("box_tv_init_bugly", Track.getInstance().buildAdditionParamsMap("-1",
                    System.currentTimeMillis() - mStartTime + "", "crashSight: " + e.getMessage()));

            TLog.e(TAG, "invokeCrashSightSDK初始化失败:" + e.getMessage());
        }
    }


    /**
     * Tries up to three class names in order and returns the first that loads, or null if none do.
     */
    private Class getCrashReport(boolean preferCrashSight) {
        Class tempClass = null;

        if (preferCrashSight) {
            tempClass = classForName("com.uqm.crashsight.crashreport.CrashReport");
        }
        if (tempClass == null) {
            tempClass = classForName("com.tencent.bugly.crashreport.CrashReport");
        }
        if (tempClass == null) {
            tempClass = classForName("com.tencent.bugly.msdk.crashreport.CrashReport");
        }

        return tempClass;
    }

    /**
     * Returns null on ClassNotFoundException; other loading errors are not caught here.
     */
    private Class classForName(String className) {
        Class tempClass = null;
        try {
            tempClass = Class.forName(className);
        } catch (ClassNotFoundException ex) {
            TLog.e(TAG, className + " not found");
        }
        return tempClass;
    }
}
