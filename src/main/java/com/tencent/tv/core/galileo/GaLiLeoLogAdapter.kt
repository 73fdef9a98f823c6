/*
 * Implements IGalileoLogger by forwarding each of its five levels to the TVLog method of the same
 * name.
 */
package com.tencent.tv.core.galileo

import com.tencent.galileo.android.sdk.logger.IGalileoLogger
import com.tencent.tv.core.log.TVLog

class GaLiLeoLogAdapter : IGalileoLogger {
    override fun v(tag: String?, msg: String?) {
        // A null or empty tag or message drops the call, so TVLog only receives non-empty strings;
        // each level repeats this guard.
        if (tag.isNullOrEmpty() || msg.isNullOrEmpty()) {
            return
        }
        TVLog.v(tag, msg)
    }

    override fun d(tag: String?, msg: String?) {
        if (tag.isNullOrEmpty() || msg.isNullOrEmpty()) {
            return
        }
        TVLog.d(tag, msg)
    }

    override fun i(tag: String?, msg: String?) {
        if (tag.isNullOrEmpty() || msg.isNullOrEmpty()) {
            return
        }
        TVLog.i(tag, msg)
    }

    override fun w(tag: String?, msg: String?) {
        if (tag.isNullOrEmpty() || msg.isNullOrEmpty()) {
            return
        }
        TVLog.w(tag, msg)
    }

    override fun e(tag: String?, msg: String?) {
        if (tag.isNullOrEmpty() || msg.isNullOrEmpty()) {
            return
        }
        TVLog.e(tag, msg)
    }
}
