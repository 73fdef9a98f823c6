/*
 * Decides whether a peer's MulticastData passes its checks. The secKey must match the expected
 * key, and secData must AES-decrypt to JSON with pkg, uuid and sign. That sign must equal a
 * SHA-256 hash recomputed from the peer's uuid, this app's package name, the peer fingerprint and
 * the local selfSign. Each rejection logs a numbered "invalid data" reason and returns false,
 * while success stores the sign in verifiedSigns keyed by fingerprint.
 */
package com.belmeno.mgpa.turborx.device

import com.belmeno.mgpa.turborx.base.ModuleLogger
import com.belmeno.mgpa.turborx.base.MulticastData
import com.belmeno.mgpa.turborx.base.SecurityData
import com.belmeno.mgpa.turborx.util.CryptoUtil
import java.util.Locale
import org.json.JSONObject
import com.belmeno.mgpa.turborx.config.TurboRxConfig

object SecurityManager {
    private val logger = ModuleLogger("Sec")
    /**
     * Maps a fingerprint to its accepted peer sign and is written only when checkSignature
     * succeeds; a later success for the same fingerprint overwrites the entry.
     */
    val verifiedSigns = LinkedHashMap<String, String>()

    fun checkSignature(multicastData: MulticastData): Boolean {
        // Fingerprint, secKey and secData must all be non-blank; if any is missing, the chain
        // yields null and control falls through to invalid data 1.
        multicastData.fingerprint?.takeIf { it.isNotBlank() }?.let { fp ->
            multicastData.secKey?.takeIf { it.isNotBlank() }?.let { secKey ->
                multicastData.secData?.takeIf { it.isNotBlank() }?.let { secData ->
                    if (secKey != DeviceManager.expectedSecKey) {
                        logger.logThrowable("invalid data 2", null)
                        return false
                    }
                    // Requires aesKey and aesIv to be set in DeviceManager beforehand; the !!
                    // throws instead of returning false when they are null.
                    val decryptStr = CryptoUtil.aesDecryptString(
                        data = secData,
                        key = DeviceManager.aesKey!!,
                        iv = DeviceManager.aesIv!!
                    )
                    // An empty decryption result is treated as a failed decrypt.
                    if (decryptStr.isEmpty()) {
                        logger.logThrowable("invalid data 3 $decryptStr ${DeviceManager.expectedSecKey} data: $secData", null)
                        return false
                    } else {
                        try {
                            // Missing JSON keys become empty strings, while malformed JSON is
                            // caught, yields null and returns false.
                            JSONObject(decryptStr).let {
                                SecurityData().run {
                                    programVersion = it.optString("programVersion", "")
                                    sourceVersion = it.optString("sourceVersion", "")
                                    pkg = it.optString("pkg", "")
                                    this.fingerprint = it.optString("fingerprint", "")
                                    uuid = it.optString("uuid", "")
                                    sign = it.optString("sign", "")
                                    this
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        } ?: return false
                    }.let { secData ->
                        if (secData.pkg.isEmpty() || secData.uuid.isEmpty() || secData.sign.isEmpty()) {
                            logger.logThrowable("invalid data 4", null)
                            return false
                        }
                        // Data whose uuid equals TurboRxConfig.uuid, or whose fingerprint is the
                        // local one, is rejected as invalid data 5.
                        if (secData.uuid != TurboRxConfig.uuid && fp != DeviceManager.localFingerprint) {
                            // A null packageName always fails here, because pkg is already known
                            // to be non-empty.
                            if (secData.pkg != TurboRxConfig.packageName) {
                                logger.logThrowable("invalid data 6", null)
                                return false
                            }
                            // The expected sign uses the outer multicast fingerprint fp, not
                            // secData.fingerprint. Because the package check above has already
                            // passed, packageName is non-null here, so invalid data 7 arises only
                            // when hashing returns empty.
                            TurboRxConfig.packageName?.let { token ->
                                computeSign(
                                    uuid = secData.uuid,
                                    bundleId = token,
                                    fingerprint = fp,
                                    sign = DeviceManager.selfSign
                                ).takeIf { it.isNotEmpty() }
                            }?.also {
                                if (it != secData.sign) {
                                    logger.logThrowable("invalid data 8", null)
                                    return false
                                } else {
                                    // The logged secData JSON always carries serverPort 0 rather
                                    // than a value from the peer.
                                    logger.logLazy {
                                        val secDataJson = JSONObject().apply {
                                            put("serverPort", 0)
                                            put("programVersion", secData.programVersion)
                                            put("sourceVersion", secData.sourceVersion)
                                            put("pkg", secData.pkg)
                                            put("fingerprint", secData.fingerprint)
                                            put("uuid", secData.uuid)
                                            put("sign", secData.sign)
                                        }.toString()
                                        "calcSign: $it , peerSign: ${secData.sign} , selfsign: ${DeviceManager.selfSign} , data: ${multicastData.toJson()} , secData: $secDataJson"
                                    }
                                    verifiedSigns[fp] = secData.sign
                                    return true
                                }
                            } ?: run {
                                logger.logThrowable("invalid data 7", null)
                                return false
                            }
                        } else {
                            logger.logThrowable("invalid data 5", null)
                            return false
                        }
                    }
                }
            }
        }
        // Reached only when the fingerprint, secKey or secData is null or blank, since every inner
        // path returns.
        logger.logThrowable("invalid data 1", null)
        return false
    }

    // Hashes "uuid|bundleId|fingerprint|sign"; empty when hashing fails
    fun computeSign(uuid: String, bundleId: String, fingerprint: String, sign: String): String {
        // For uuid "u1", bundleId "app", fingerprint "fp" and sign "s", the hashed text is
        // "u1|app|fp|s"; the peer must use the same field order for the signs to match.
        val rawData = String.format(
            Locale.ENGLISH,
            "%s|%s|%s|%s",
            uuid,
            bundleId,
            fingerprint,
            sign
        )
        // A null digest becomes "", which checkSignature reports as invalid data 7.
        return CryptoUtil.sha256Hex(rawData) ?: ""
    }
}
