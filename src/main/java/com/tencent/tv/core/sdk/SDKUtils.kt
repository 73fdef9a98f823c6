/*
 * Dispatches SDK-level requests by method name; GetVersion replies through TVSDK.sendToUnity,
 * sending SDK_VER back to the object and method named in the params JSON.
 */
package com.tencent.tv.core.sdk

import com.tencent.tv.core.TVSDK
import com.tencent.tv.core.log.TVLog
import com.tencent.tv.core.utils.Constants
import org.json.JSONObject

object SDKUtils {

    private const val TAG = "SDKUtils"

    private const val METHOD_GET_VERSION = "GetVersion"
    private const val METHOD_VERSION = "Version"

    fun sdkHolder(method: String, params: String): Long {
        return try {
            when (method) {
                METHOD_GET_VERSION -> version(params)
                else -> {
                    // Unknown methods return 4 directly out of the try, skipping the 0 below.
                    return 4L
                }
            }
            0L
        } catch (e: Throwable) {
            TVLog.e(TAG, "sdkHolder exception", e)
            1L
        }
    }

    private fun version(params: String) {
        val json = JSONObject(params)
        TVSDK.sendToUnity(
            json.optString(TVSDK.KEY_GAME_CALL_OBJ_NAME),
            json.optString(TVSDK.KEY_GAME_CALL_OBJ_METHOD),
            "sdk",
            METHOD_VERSION,
            JSONObject().put("version", Constants.SDK_VER)
        )
    }
}
