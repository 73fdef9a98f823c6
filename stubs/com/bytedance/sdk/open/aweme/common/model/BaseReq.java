/*
 * Stand-in for the Douyin open SDK's request base (com.bytedance.sdk.open.aweme.common.model.BaseReq).
 * A request travels to the Douyin app as the extras of an intent: toBundle writes them.
 */
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseReq {
    public static final String KEY_TYPE = "douyin_sdk.type";
    public static final String KEY_CALLER_PACKAGE = "douyin_sdk.caller_package";
    public static final String KEY_CALLER_LOCAL_ENTRY = "douyin_sdk.caller_local_entry";
    public static final String KEY_EXTRAS = "douyin_sdk.extras";

    public Bundle extras;
    public String callerPackage;
    /** The activity of the calling app that gets the answer; null means "<package>.douyinapi.DouYinEntryActivity". */
    public String callerLocalEntry;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putString(KEY_CALLER_PACKAGE, callerPackage);
        bundle.putString(KEY_CALLER_LOCAL_ENTRY, callerLocalEntry);
        bundle.putBundle(KEY_EXTRAS, extras);
    }
}
