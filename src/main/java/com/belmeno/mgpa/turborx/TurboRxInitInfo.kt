/*
 * Holds a node's nickname, uuid, three version strings, role, and UDP and debug-log flags. It is
 * built either empty or by parsing a JSON string.
 */
package com.belmeno.mgpa.turborx

import com.belmeno.mgpa.turborx.config.RoleValue
import org.json.JSONObject

class TurboRxInitInfo {

    var nickName: String = ""

    var uuid: String = ""
    var currentSourceVersion: String = ""
    var currentProgramVersion: String = ""
    var currentExtraVersion: String = ""

    /**
     * Defaults to the numeric value of the consumer role, which is also the JSON constructor's
     * fallback.
     */
    var role: Int = RoleValue.CONSUMER.value
    var enableUdpMulticast: Boolean = true
    var enableUdpUnicast: Boolean = true
    var enableDebugLog: Boolean = false

    constructor()

    /**
     * Each missing key falls back to the field's own default. A string that isn't valid JSON makes
     * the JSONObject constructor throw JSONException.
     */
    constructor(infoString: String) : this() {
        val jo = JSONObject(infoString)
        nickName = jo.optString("nickName", "")
        uuid = jo.optString("uuid", "")
        currentSourceVersion = jo.optString("currentSourceVersion", "")
        currentProgramVersion = jo.optString("currentProgramVersion", "")
        currentExtraVersion = jo.optString("currentExtraVersion", "")
        role = jo.optInt("role", RoleValue.CONSUMER.value)
        enableDebugLog = jo.optBoolean("enableDebugLog", false)
        enableUdpMulticast = jo.optBoolean("enableUdpMulticast", true)
        enableUdpUnicast = jo.optBoolean("enableUdpUnicast", true)
    }

}
