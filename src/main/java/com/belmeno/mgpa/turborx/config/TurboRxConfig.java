package com.belmeno.mgpa.turborx.config;

import com.belmeno.mgpa.turborx.TurboRxInitInfo;

/**
 * Shared static settings; package name, device model and uuid start empty, init info null until
 * assigned.
 */
public abstract class TurboRxConfig {
    public static TurboRxInitInfo turboRxInitInfo;
    public static String packageName = "";
    public static String deviceModel = "";

    /**
     * Fixed once at class load from the Android mobile device type.
     */
    public static final int mobileDeviceType = DeviceTypeValue.MOBILE_ANDROID.getValue();
    public static String uuid = "";
}
