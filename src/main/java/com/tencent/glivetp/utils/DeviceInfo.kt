/*
 * Collects device and app identity strings and keeps each one in its own private field after the
 * first lookup, so later calls return the cached text without reading Build or the Context again.
 * Getters backed by android.os.Build need no setup. BundleID, AppVersion, CacheDir, FileDir and
 * DevUUID read from the Context passed to SetContext, so SetContext must run first for them to
 * return real values. A lookup that fails or finds nothing ends in a placeholder or in the text
 * "null", depending on the getter.
 */
package com.tencent.glivetp.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

object DeviceInfo {

    const val TAG = "DeviceInfo"
    /**
     * Set by SetContext and read by the context-based getters. Nothing clears the cached fields,
     * so replacing the Context does not refresh values already stored.
     */
    private var mainContext: Context? = null
    private var sProduct: String? = null
    private var sFinger: String? = null
    private var sBundleId: String? = null
    private var sModel: String? = null
    private var sBrand: String? = null
    private var sOsVersion: String? = null
    private var sAppVersion: String? = null
    private var sFileDir: String? = null
    private var sCacheDir: String? = null
    private var sDevUUID: String? = null
    private var sManu: String? = null

    fun SetContext(ctx: Context) {
        mainContext = ctx
    }

    fun ProductID(): String {
        if (sProduct != null)
            return sProduct!!

        sProduct = Build.PRODUCT
        // The Build value is cached first, and the null check then swaps in "Emulator", so the
        // stored and returned text is never null; ManuID, Model and Brand follow the same pattern.
        if (Build.PRODUCT == null)
            sProduct = "Emulator"
        LogUtil.i(TAG, "Get PRODUCT : ${sProduct}")
        return sProduct.toString()
    }

    fun FingerID(): String {
        if (sFinger != null)
            return sFinger!!

        sFinger = Build.FINGERPRINT
        if (Build.FINGERPRINT == null)
            sFinger = "Emulator"
        LogUtil.i(TAG, "Get finger : ${sFinger}")
        return sFinger.toString()
    }

    fun ManuID(): String {
        if (sManu != null)
            return sManu!!

        sManu = Build.MANUFACTURER
        if (Build.MANUFACTURER == null)
            sManu = "Emulator"
        LogUtil.i(TAG, "Get PRODUCT : ${sManu}")
        return sManu.toString()
    }

    fun BundleID(): String {
        if (sBundleId != null)
            return sBundleId!!
        val ctx = mainContext
        if (ctx != null) {
            try {
                sBundleId = ctx?.packageName
            } catch (ex: Exception) {
                LogUtil.e(TAG, "GetBundleId Exception: $ex")
            }
        }
        // Reached with null when SetContext has not run yet or packageName threw. "Unknown" is
        // then cached, so a later SetContext does not change what BundleID returns.
        if (sBundleId == null)
            sBundleId = "Unknown"
        return sBundleId.toString()
    }

    fun Model(): String {
        if (sModel != null)
            return sModel!!

        sModel = Build.MODEL
        if (sModel == null)
            sModel = "Emulator"
        return sModel.toString()
    }

    fun Brand(): String {
        if (sBrand != null)
            return sBrand!!

        sBrand = Build.BRAND
        if (sBrand == null)
            sBrand = "Emulator"
        return sBrand.toString()
    }

    fun OSVersion(): String {
        if (sOsVersion != null)
            return sOsVersion!!

        sOsVersion = android.os.Build.VERSION.RELEASE
        if (sOsVersion == null)
            sOsVersion = "Unknown"
        return sOsVersion.toString()
    }

    fun AppVersion(): String {
        if (sAppVersion != null)
            return sAppVersion!!

        val ctx = mainContext
        if (ctx != null) {
            try {
                // A null versionName and any exception both end at the "Unknown" fallback below,
                // which is cached the same way as in BundleID.
                sAppVersion = mainContext?.packageManager!!.getPackageInfo(mainContext?.packageName ?: "", PackageManager.GET_ACTIVITIES).versionName
            } catch (ex: Exception) {
                LogUtil.e(TAG, "GetAppVersion Exception: $ex")
            }
        }
        if (sAppVersion == null)
            sAppVersion = "Unknown"
        return sAppVersion.toString()
    }

    fun CacheDir(): String {
        if (sCacheDir != null)
            return sCacheDir!!

        val ctx = mainContext
        if (ctx != null) {
            try {
                sCacheDir = mainContext?.cacheDir?.absolutePath
            } catch (ex: Exception) {
                LogUtil.e(TAG, "Get FileDir Exception: $ex")
            }
        }
        // This getter has no fallback. Without a Context, or after an exception, the field stays
        // null, the nullable toString() returns the text "null", and the next call tries the
        // lookup again.
        return sCacheDir.toString()
    }

    fun FileDir(): String {
        if (sFileDir != null)
            return sFileDir!!

        val ctx = mainContext
        if (ctx != null) {
            try {
                sFileDir = mainContext?.filesDir?.absolutePath
            } catch (ex: Exception) {
                LogUtil.e(TAG, "Get FileDir Exception: $ex")
            }
        }
        // Behaves like CacheDir: returns the text "null" and retries on the next call when the
        // directory could not be read.
        return sFileDir.toString()
    }

    fun DevUUID(): String {
        if (sDevUUID !=  null)
            return sDevUUID!!

        val ctx = mainContext
        if (ctx != null) {
            try {
                // Reads ANDROID_ID from Settings.Secure through the Context's ContentResolver. A
                // null result is not cached.
                sDevUUID = (Settings.Secure.getString(mainContext?.contentResolver, android.provider.Settings.Secure.ANDROID_ID))
            } catch (ex: Exception) {
                LogUtil.e(TAG, "Get FileDir Exception: $ex")
            }
        }
        return sDevUUID.toString()
    }
}
