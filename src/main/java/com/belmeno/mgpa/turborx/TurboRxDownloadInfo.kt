package com.belmeno.mgpa.turborx

import org.json.JSONObject

/**
 * A download's state as the game receives it: sizes in bytes, speed in bytes per second, and
 * error 0 with an empty errorMsg when there is no error.
 */
data class TurboRxDownloadInfo(
    val taskID: Int = 0,
    val fileName: String = "",
    val totalBytes: Long = 0L,
    val currentBytes: Long = 0L,
    val error: Int = 0,
    val errorMsg: String = "",
    val speed: Long = 0L,
) {
    fun toJson(): String {
        return JSONObject().apply {
            put("taskID", taskID)
            put("fileName", fileName)
            put("totalBytes", totalBytes)
            put("currentBytes", currentBytes)
            put("error", error)
            put("errorMsg", errorMsg)
            put("speed", speed)
        }.toString()
    }
}
