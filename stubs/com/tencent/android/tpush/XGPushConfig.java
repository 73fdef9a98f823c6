/*
 * Stand-in for the maker's XG push SDK settings (com.tencent.android.tpush.XGPushConfig): it logs
 * whether other apps may be started by push.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushConfig {
    public static void enablePullUpOtherApp(Context context, boolean enable) {
        Log.i("XGPushConfig", "enablePullUpOtherApp " + enable);
    }
}
