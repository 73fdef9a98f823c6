/*
 * Checks that the device can run the plugin: the Android API level must be above 21 and the
 * primary CPU ABI must be one of two ARM ABIs. The first failed check tracks a "-1" event with the
 * reason and calls dispatcher.error. Passing both checks tracks "0" and advances.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.os.Build;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.tga.tlog.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 可用平台检测
 */
public class PlatformVerifyTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_PlatformTask";

    @Override
    public void process(InitData data, FlowTaskDispatcher<InitData> dispatcher) {
        long startTime = System.currentTimeMillis();
        // The comparison is <=, so API level 21 is rejected as well and 22 is the lowest level
        // accepted.
        if (Build.VERSION.SDK_INT <= 21) {
            TLog.e(TAG, "Android版本过低，需要5.0以上");
            Track.getInstance().event("box_tv_platform_verify", Track.getInstance().buildAdditionParamsMap("-1",
                    System.currentTimeMillis() - startTime + "", "sdk version is too low: " + Build.VERSION.SDK_INT));
            dispatcher.error("platform verify error");
            return;
        }

        List<String> supportAbis = new ArrayList<>();
        supportAbis.add("armeabi-v7a");
        supportAbis.add("arm64-v8a");

        // Only Build.CPU_ABI, the primary ABI, is compared exactly against the list, so for
        // example "x86" fails.
        if (!supportAbis.contains(Build.CPU_ABI)) {
            TLog.e(TAG, "CPU支持架构不匹配，需要armeabi-v7a或者arm64-v8a");
            Track.getInstance().event("box_tv_platform_verify", Track.getInstance().buildAdditionParamsMap("-1",
                    System.currentTimeMillis() - startTime + "", "abi is not supported: " + Build.CPU_ABI));
            dispatcher.error("platform verify error");
            return;
        }

        TLog.i(TAG, "PlatformVerify成功: Android版本:" + Build.VERSION.SDK_INT + " ,CPU架构:" + Build.CPU_ABI);
        Track.getInstance().event("box_tv_platform_verify", Track.getInstance().buildAdditionParamsMap("0",
                System.currentTimeMillis() - startTime + "", ""));
        // Reached only when both checks pass.
        dispatcher.next();
    }
}
