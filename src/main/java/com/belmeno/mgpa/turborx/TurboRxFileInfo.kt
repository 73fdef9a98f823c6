/*
 * Holds one file's name, size, MD5, URL and retry count, and can be filled from a JSON string.
 */
package com.belmeno.mgpa.turborx

import org.json.JSONObject

data class TurboRxFileInfo(
    var fileName: String = "",
    var totalSize: Long = 0L,
    var md5: String = "",
    var url: String = "",
    var retryCount: Int = 0,
) {

    /**
     * Keys missing from the JSON give empty or zero values, and retryCount is not read, so it
     * stays 0.
     */
    constructor(jsonStr: String) : this() {
        val jo = JSONObject(jsonStr)
        fileName = jo.optString("fileName", "")
        totalSize = jo.optLong("totalSize", 0)
        md5 = jo.optString("md5", "")
        url = jo.optString("url", "")
    }

}
