/*
 * Stand-in for the Douyin open SDK's host-app description (com.bytedance.sdk.open.aweme.core.OpenHostInfoService),
 * which the host hands to the SDK's set-up.
 */
package com.bytedance.sdk.open.aweme.core;

import android.util.SparseArray;

public interface OpenHostInfoService {
    String getAppId();

    String getAppName();

    String getChannel();

    String getDeviceId();

    String getInstallId();

    String getVersionCode();

    String getVersionName();

    String getUpdateVersionCode();

    SparseArray<String> extraInfo();
}
