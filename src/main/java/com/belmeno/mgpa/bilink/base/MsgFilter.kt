/*
 * Rewrites a MsgData's content in place according to its type and returns the same object.
 * adjustForVersion changes only version 1 messages. It empties the content of types 1, 3, 10, 100
 * and 1001, and wraps the raw content of types 6, 15, 17 and 20 as a JSON object under jobId.
 * applyMode does the reverse: empty content becomes "{}" and jobId is read back out of the JSON.
 * It runs only while the shared mode is 1. Mode starts at 2, so applyMode returns its input
 * unchanged until setMode(1) is called.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.transfer.MsgData
import org.json.JSONException
import org.json.JSONObject

abstract class MsgFilter {
    companion object {
        /**
         * This value is shared through the companion by every caller. Only the value 1 turns on
         * normalizeContent.
         */
        private var mode: Int = 2

        fun getMode() = mode
        fun setMode(value: Int) { mode = value }

        fun adjustForVersion(msgData: MsgData): MsgData {
            return if (msgData.version == 1) {
                adjustV1Content(msgData)
            } else {
                msgData
            }
        }

        @Throws(JSONException::class)
        fun applyMode(msgData: MsgData): MsgData {
            return if (getMode() == 1) {
                normalizeContent(msgData)
            } else {
                msgData
            }
        }

        private fun adjustV1Content(msgData: MsgData): MsgData {
            when (msgData.type) {
                1, 3 -> {
                    msgData.content = ""
                }
                // These message types carry a jobId in their content.
                6, 15, 17, 20 -> {
                    val jsonObject = JSONObject()
                    // Example: content "42" becomes {"jobId":"42"}, which normalizeContent turns
                    // back into "42".
                    jsonObject.put("jobId", msgData.content)
                    msgData.content = jsonObject.toString()
                }
                10 -> {
                    msgData.content = ""
                }
                100, 1001 -> {
                    msgData.content = ""
                }
            }
            return msgData
        }

        @Throws(JSONException::class)
        private fun normalizeContent(msgData: MsgData): MsgData {
            when (msgData.type) {
                1, 3, 10, 100, 1001 -> {
                    if (msgData.content.isNullOrEmpty()) {
                        // An empty JSONObject serialises to "{}", so these types never leave here
                        // with null or empty content.
                        msgData.content = JSONObject().toString()
                    }
                }
                6, 15, 17, 20 -> {
                    // Throws JSONException if the content is not a JSON object, for example
                    // content that was never wrapped. A missing jobId gives an empty string.
                    msgData.content = JSONObject(msgData.content).optString("jobId", "")
                }
            }
            return msgData
        }
    }
}
