package com.belmeno.mgpa.turborx

import org.json.JSONObject

/**
 * A device on the LAN as discovery finds it (a provider's address, HTTP port and sign), handed to
 * the game as JSON and back to startDownload. Two devices are equal when every announced field is;
 * timeSpend is set on the cached copy only, so it takes no part.
 */
data class TurboDevice(
    var role: Int? = null,
    var hostAddress: String? = null,
    var fingerprint: String? = null,
    var port: Int = 0,
    var nickName: String? = null,
    var versionName: String? = null,
    var versionCode: Int? = null,
    var deviceModel: String? = null,
    var deviceType: Int? = null,
    var protocol: Int? = null,
    var download: Boolean? = null,
    var sign: String? = null,
    var apiVersion: Int = 0,
) {
    /** Milliseconds from the start of discovery to finding the device. */
    var timeSpend: Long = 0L

    /**
     * Missing keys stay unset; malformed JSON throws JSONException.
     */
    constructor(json: String) : this() {
        val jo = JSONObject(json)
        if (jo.has("role")) role = jo.optInt("role")
        if (jo.has("hostAddress")) hostAddress = jo.optString("hostAddress")
        if (jo.has("fingerprint")) fingerprint = jo.optString("fingerprint")
        port = jo.optInt("port", 0)
        if (jo.has("nickName")) nickName = jo.optString("nickName")
        if (jo.has("versionName")) versionName = jo.optString("versionName")
        if (jo.has("versionCode")) versionCode = jo.optInt("versionCode")
        if (jo.has("deviceModel")) deviceModel = jo.optString("deviceModel")
        if (jo.has("deviceType")) deviceType = jo.optInt("deviceType")
        if (jo.has("protocol")) protocol = jo.optInt("protocol")
        if (jo.has("download")) download = jo.optBoolean("download")
        if (jo.has("sign")) sign = jo.optString("sign")
        apiVersion = jo.optInt("apiVersion", 0)
        timeSpend = jo.optLong("timeSpend", 0L)
    }

    /**
     * Unset fields are left out.
     */
    fun toJson(): String {
        return JSONObject().apply {
            put("role", role)
            put("hostAddress", hostAddress)
            put("fingerprint", fingerprint)
            put("port", port)
            put("nickName", nickName)
            put("versionName", versionName)
            put("versionCode", versionCode)
            put("deviceModel", deviceModel)
            put("deviceType", deviceType)
            put("protocol", protocol)
            put("download", download)
            put("sign", sign)
            put("apiVersion", apiVersion)
            put("timeSpend", timeSpend)
        }.toString()
    }
}
