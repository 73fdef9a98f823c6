/*
 * Holds one attachment (image, video, log or other file) named by a URI string, and reads its
 * extra key-value info from a JSON file in the storage root. Equality and hashing use only uri, so
 * two entries with the same uri but a different desc count as one in sets and maps.
 */
package com.tencent.bugsubmit.sgame.bean

import android.net.Uri
import android.text.TextUtils
import com.tencent.bugsubmit.sgame.util.BSSGDirUtil
import com.tencent.bugsubmit.sgame.util.BSSGLog
import java.io.File
import java.io.Serializable
import org.json.JSONObject

data class BSSGMedia(
    var uri: String,
    val type: Int = TYPE_IMAGE,
    var desc: String = "",
    var extraInfoKey: String = ""
) : Serializable {
    companion object { // 图片
        const val TYPE_IMAGE = 0

        // 视频
        const val TYPE_VIDEO = 1

        // 日志
        const val TYPE_LOG = 2

        // 所有文件
        const val TYPE_FILE = 3
    }

    /**
     * Computed once when the object is built, so later changes to uri don't update this or
     * sourceFileNameWithOutSuffix.
     */
    val sourceFileName: String? = Uri.parse(uri).lastPathSegment
    /**
     * Text before the first dot: "a.b.png" gives "a", and "log" gives "log".
     */
    val sourceFileNameWithOutSuffix: String? = sourceFileName?.substringBefore(".")
    var uploadName = ""

    /**
     * The copy gets an empty uploadName, since that field isn't a constructor parameter.
     */
    constructor(origin: BSSGMedia) : this(origin.uri, origin.type, origin.desc, origin.extraInfoKey)

    override fun equals(other: Any?): Boolean {
        return other is BSSGMedia && other.uri == uri
    }

    override fun hashCode(): Int {
        return uri.hashCode()
    }

    // 读取存储目录下对应json文件中的extra_info键值对
    fun getExtraInfo(): Map<String, String> {
        // Example: uri ".../a.b.png" with an empty extraInfoKey reads "a.json"; a null name gives
        // "null.json".
        val keyName = if (extraInfoKey.isEmpty()) sourceFileNameWithOutSuffix else extraInfoKey
        val filePath = File(BSSGDirUtil.storageRootPath,
                "$keyName.json")
        BSSGLog.i("getExtraInfo", "fileName=$keyName.json  uri=${uri}")
        val result = HashMap<String, String>()
        if (filePath.exists()) {
            try {
                // Entries with an empty key are skipped, and later duplicate keys overwrite
                // earlier ones. On an error the entries read so far are returned.
                JSONObject(filePath.readText()).optJSONArray("extra_info")?.apply {
                    (0 until length()).forEach { index ->
                        optJSONObject(index)?.run {
                            val key = optString("key")
                            val value = optString("value")
                            if(!TextUtils.isEmpty(key)) {
                                result[key] = value
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                BSSGLog.e(e)
            }
        }
        return result
    }
}
