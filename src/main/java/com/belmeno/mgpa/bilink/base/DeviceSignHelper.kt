/*
 * Builds and checks encrypted device signatures exchanged between peers. createDeviceSign packs
 * version, uuid, package name, a timestamp and an MD5 of "uuid|pkg|time" into JSON, then
 * AES-encrypts it as Base64 with the link key; isFakePeer decrypts a peer's signature and compares
 * each field. Both write the hash into the shared sign field, but for different roles: the creator
 * for role 1, the checker for role 0.
 */
package com.belmeno.mgpa.bilink.base

import android.text.TextUtils
import com.belmeno.mgpa.bilink.PeerDeviceVersionInfo
import com.belmeno.mgpa.bilink.game.BiLinkGameManager
import com.belmeno.mgpa.bilink.util.BiLinkLog
import java.util.Locale
import org.json.JSONObject

object DeviceSignHelper {

    var sign: String? = null

    /**
     * Returns true when the info or its signature is missing, when decryption or parsing throws,
     * or when the uuid, package name or hash disagree; a peer passing every check returns false.
     */
    fun isFakePeer(peerDeviceVersionInfo: PeerDeviceVersionInfo?): Boolean {
        if (peerDeviceVersionInfo == null) {
            return true
        }
        if (TextUtils.isEmpty(peerDeviceVersionInfo.deviceSign)) {
            return true
        }
        try {
            val content = AesUtil.aesDecryptBase64(peerDeviceVersionInfo.deviceSign, BiLinkConfig.getLinkKey())
            val contentJson = JSONObject(content)
            val uuid = contentJson.optString("uuid")
            if (peerDeviceVersionInfo.uuid != uuid) {
                return true
            }
            val pkgName = contentJson.optString("pkg")
            if (AppContextProvider.getPackageName() != pkgName) {
                return true
            }
            // A missing version_code defaults to 151, so such peers, like any below 160, are
            // accepted after only the uuid and package checks, without the time and hash check.
            val versionCode = contentJson.optInt("version_code", 151)
            if (versionCode < 160) {
                return false
            }
            val time = contentJson.optLong("time", 0L)
            val md5 = contentJson.optString("sign")
            // Must match the format in createDeviceSign exactly, e.g. uuid "a1", pkg "p", time 5
            // give "a1|p|5"; Locale.ENGLISH keeps the formatted digits plain ASCII.
            val sourceString = String.format(Locale.ENGLISH, "%s|%s|%d", uuid, pkgName, time)
            if (md5 != Md5Util.md5(sourceString)) {
                return true
            }
            val initInfo = BiLinkGameManager.initInfo
            if (initInfo != null && initInfo.role == 0) {
                sign = md5
            }
        } catch (e: Exception) {
            BiLinkLog.errorf("check peer device is fake exception!")
            return true
        }
        return false
    }

    fun createDeviceSign(uuid: String): String {
        // Any failure while building or encrypting yields an empty string instead of throwing.
        return try {
            val contentJson = JSONObject().apply {
                put("version_name", "2.0.4")
                put("version_code", 204)
                put("uuid", uuid)
                val pkgName = AppContextProvider.getPackageName()
                put("pkg", pkgName)
                val time = System.currentTimeMillis()
                put("time", time)
                val sourceString = String.format(Locale.ENGLISH, "%s|%s|%d", uuid, pkgName, time)
                val md5 = Md5Util.md5(sourceString)
                put("sign", md5)
                val initInfo = BiLinkGameManager.initInfo
                if (initInfo != null && initInfo.role == 1) {
                    sign = md5
                }
            }
            val result = AesUtil.aesEncryptBase64(contentJson.toString(), BiLinkConfig.getLinkKey())
            result
        } catch (e: Exception) {
            ""
        }
    }
}
