/*
 * Parses a JSON configuration string once into static settings that other code reads through the
 * companion's properties. init reads required string keys with getString, and optional comment and
 * toggle arrays, an optional report address and an optional header object, which it flattens
 * through jsonToMap. The lists are filled and isInited is set only at the end, so a missing
 * required key throws before they change and init can run again.
 */
package com.tencent.bugsubmit.sgame.core

import com.tencent.bugsubmit.sgame.bean.BSSGToggleInfo
import com.tencent.bugsubmit.sgame.util.BSSGLog
import org.json.JSONObject

class BSSGConfigManager {

    companion object {

        private const val TAG = "BSSGConfigManager"

        var isInited = false

        var workspaceId = ""
            private set

        var baseUrl = ""
            private set

        var auth = ""
            private set

        var reportAppKey = ""
            private set

        var reportAppKeyPrefix = ""
            private set

        /**
         * Where the analytics events go; the optional key "reportApi", else the beacon's address.
         */
        var reportApi = ""
            private set

        var commonHeader: Map<String, String> = emptyMap()
            private set

        var commonComment = ArrayList<String>()

        var attachInfoList = ArrayList<BSSGToggleInfo>()

        /**
         * Once isInited is true, later calls return at once, even with a different string. A
         * missing workspaceId, baseUrl, auth, reportAppKey or reportKeyPrefix makes getString
         * throw JSONException, and fields assigned before that point keep their new values.
         */
        fun init(configStr: String) {
            if (isInited) {
                return
            }

            BSSGLog.i(TAG, "start init config")

            val configJson = JSONObject(configStr)
            workspaceId = configJson.getString("workspaceId")
            baseUrl = configJson.getString("baseUrl")
            auth = configJson.getString("auth")

            val comments = ArrayList<String>()
            val commonCommentJson = configJson.optJSONArray("commonComment")
            commonCommentJson?.let {
                val length = it.length()
                for(i in 0 until length) {
                    val comment = it.optString(i)
                    // Empty entries are dropped, so ["a", ""] keeps only "a".
                    if (!comment.isNullOrEmpty()) {
                        comments.add(comment)
                    }
                }
            }

            val toggles = ArrayList<BSSGToggleInfo>()
            val customToggleInfoList = configJson.optJSONArray("customToggle")
            customToggleInfoList?.let {
                val length = it.length()
                for(i in 0 until length) {
                    val item = it.optJSONObject(i)
                    val key = item.optString("key")
                    val name = item.optString("name")
                    val isChecked = item.optBoolean("isChecked")

                    // A toggle without a key or a name is skipped, and a missing isChecked reads
                    // as false.
                    if (!key.isNullOrEmpty() && !name.isNullOrEmpty()) {
                        val toggleInfo = BSSGToggleInfo(key, name, isChecked)
                        toggles.add(toggleInfo)
                    }
                }
            }

            reportAppKey = configJson.getString("reportAppKey")
            reportAppKeyPrefix = configJson.getString("reportKeyPrefix")
            reportApi = configJson.optString("reportApi")

            // Without customHeader, commonHeader stays the empty map.
            configJson.optJSONObject("customHeader")?.let {
                commonHeader = jsonToMap(it)
            }

            // addAll appends to lists that start empty, so after the first successful init they
            // hold exactly the parsed entries.
            commonComment.addAll(comments)
            attachInfoList.addAll(toggles)
            isInited = true
        }

        private fun jsonToMap(json: JSONObject): Map<String, String> {
            val map = hashMapOf<String, String>()
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next() as String
                var value = json.get(key)
                // Nested objects are turned into a Map first, so the stored string is Map text
                // rather than JSON: {"a":{"b":1}} gives a = "{b=1}". Other values, arrays
                // included, use their own toString.
                if (value is JSONObject) {
                    value = jsonToMap(value)
                }
                map.put(key, value.toString())
            }
            return map
        }
    }
}
