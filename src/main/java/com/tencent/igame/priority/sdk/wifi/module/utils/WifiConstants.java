package com.tencent.igame.priority.sdk.wifi.module.utils;

import com.tencent.igame.priority.sdk.common.storage.PrefNames;

/**
 * Keys of the Wi-Fi path.
 */
public class WifiConstants {

    /** The last Wi-Fi token, sent back as the lbs token when it is renewed; kept until clearData. */
    public static String prefKey = PrefNames.getPriorityName() + "_key_wifi_token";
}
