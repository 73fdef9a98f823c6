/*
 * Reports the device's real screen width and height back to Unity through TVSDK.sendToUnity,
 * addressed to the callback object and method named in the JSON params.
 */
package com.tencent.tv.core.device

import com.tencent.tv.core.TVSDK
import com.tencent.tmes.mix.utils.DeviceUtils
import org.json.JSONException
import org.json.JSONObject

object DeviceHolder {

    private const val EVENT_DEVICE_INFO_RESULT = "DeviceInfoResult"

    private const val KEY_DEVICE_WIDTH = "deviceWidth"
    private const val KEY_DEVICE_HEIGHT = "deviceHeight"

    /**
     * 获取设备屏幕尺寸并回传给Unity
     * @param params 参数 gameCallObjName、gameCallObjMethod
     */
    @Throws(JSONException::class)
    fun device(
        params: String
    ): Long {
        // Returns 6 without sending anything when no Unity activity exists; malformed params throw
        // JSONException from the constructor, and missing callback names become empty strings.
        val context = TVSDK.unityActivity ?: return 6
        val json = JSONObject(params)
        TVSDK.sendToUnity(
            json.optString("gameCallObjName"),
            json.optString("gameCallObjMethod"),
            "device",
            EVENT_DEVICE_INFO_RESULT,
            JSONObject().put(KEY_DEVICE_WIDTH, DeviceUtils.getRealScreenWidth(context))
                .put(KEY_DEVICE_HEIGHT, DeviceUtils.getRealScreenHeight(context)),
        )
        return 0
    }

}
