/*
 * Supplies the host-app details the Douyin SDK asks for. The identifier methods return empty
 * strings, the version code and name are fixed constants, and extraInfo returns null, so nothing
 * here reads device or app state at runtime.
 */
package com.tencent.tmgp.wdsdk.douyin.services;

import android.util.SparseArray;

import com.bytedance.sdk.open.aweme.core.OpenHostInfoService;

public class DyOpenHostInfoServiceImpl implements OpenHostInfoService {

    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public String getAppName() {
        return "";
    }

    @Override
    public String getChannel() {
        return "";
    }

    @Override
    public String getDeviceId() {
        return "";
    }

    @Override
    public String getInstallId() {
        return "";
    }

    @Override
    public String getVersionCode() {
        return String.valueOf(217);
    }

    @Override
    public String getVersionName() {
        return "1.0.7";
    }

    @Override
    public String getUpdateVersionCode() {
        return "";
    }
    @Override
    public SparseArray<String> extraInfo() {
        return null;
    }
}
