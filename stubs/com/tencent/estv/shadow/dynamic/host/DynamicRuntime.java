/*
 * Stand-in for the Tencent Shadow plugin framework (here under com.tencent.estv.shadow): the
 * runtime that a restarted plugin process recovers. No runtime is loaded here, so recovery only
 * records itself through Shadow's logger.
 */
package com.tencent.estv.shadow.dynamic.host;

import android.content.Context;

import com.tencent.estv.shadow.core.common.LoggerFactory;

public class DynamicRuntime {
    public static void recoveryRuntime(Context context) {
        LoggerFactory.getLogger("Shadow").info("recoveryRuntime " + context.getPackageName());
    }
}
