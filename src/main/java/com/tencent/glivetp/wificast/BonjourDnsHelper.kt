/*
 * Runs a native Bonjour scan for an Activity while holding a Wi-Fi multicast lock. startScan first
 * checks storage permissions; if they are missing it requests them and resumes in
 * onPermissionGranted. realStatScan creates the lock through init on first use, acquires it and
 * passes the listener to native code. stopScan stops the native scan and releases the lock.
 * onRelease clears the activity, listener and lock, which blocks any later scan.
 */
package com.tencent.glivetp.wificast

import android.Manifest
import android.app.Activity
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import com.tencent.glivetp.utils.LogUtil
import com.tencent.glivetp.utils.PermissionUtil

class BonjourDnsHelper(
    private var activity: Activity? = null,
    private var listener: BonjourListener? = null
) : PermissionUtil.RequestPermissionCallback {
    /**
     * Implemented in native code; start and stop receive the same listener held in the field.
     */
    private external fun nativeStartScan(listener: BonjourListener)
    private external fun nativeStopScan(listener: BonjourListener)

    private external fun nativeRelease()

    companion object {
        const val TAG = "BonjourDnsHelper"
    }

    /**
     * Volatile because stopScan and onRelease read the lock outside the monitor that init writes
     * it under.
     */
    @Volatile
    private var multicastLock: WifiManager.MulticastLock? = null

    /**
     * The same array is both checked and requested, so the grant callback refers to these two
     * permissions.
     */
    private val permissions by lazy {
        arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * 开始搜索
     */
    fun startScan() {
        LogUtil.d(TAG, "startScan# activity = ${activity?.toString()}")
        // With no activity, either never supplied or cleared by onRelease, the call logs and does
        // nothing.
        val safeAt: Activity = activity ?: return

        // Below Android 10 both storage permissions must be granted; holding only one still takes
        // the request path. From Android 10 on the manifest asks no write permission (it is
        // declared up to API 28), so it is never granted and the scan goes ahead.
        val hasPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            PermissionUtil.hasSelfPermissions(safeAt, *permissions)
        if (hasPermissions) {
            realStatScan(listener)
        } else {
            // The scan goes on only through onPermissionGranted; a denial, a never-ask answer or
            // an error is just logged.
            PermissionUtil.requestPermissions(safeAt, permissions, callback = this)
        }
    }

    /**
     * 停止搜索
     */
    fun stopScan() {
        // A null listener skips the native stop, but the lock below is still released.
        if (listener != null) {
            LogUtil.i(TAG, "stopScan: ready to stop scan.")
            nativeStopScan(listener!!)
        }
        val safeAt = multicastLock
        // The isHeld check matters because releasing a reference-counted lock that is not held
        // throws.
        if (safeAt != null && safeAt.isHeld) {
            safeAt.release()
        }
    }

    /**
     * 释放
     */
    fun onRelease() {
        // No setter restores the activity, so startScan returns early from here on.
        activity = null
        listener = null
        val safeAt = multicastLock
        if (safeAt != null && safeAt.isHeld) {
            safeAt.release()
        }
        multicastLock = null
        nativeRelease()
    }

    /**
     * Returns false when WifiManager is unavailable or creation throws; the lock stays null, so
     * the next scan attempt retries.
     */
    @Synchronized
    private fun init(activity: Activity): Boolean {
        try {
            val manager = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            return if (manager != null) {
                multicastLock = manager.createMulticastLock(javaClass.simpleName).apply {
                    // Reference counting needs one release per acquire; realStatScan acquires only
                    // when the lock is not held, which keeps the count at one.
                    setReferenceCounted(true)
                }
                activity.getSystemService(Context.NSD_SERVICE)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "init: error msg: ${e.localizedMessage}")
            return false
        }
    }

    private fun realStatScan(listener: BonjourListener?) {
        val safeActivity: Activity = activity ?: return
        if (multicastLock == null) {
            val init = init(safeActivity)
            if (!init) {
                LogUtil.e(TAG, "realStatScan: init failed!")
                return
            }
        }
        // With a null listener, the lock is not acquired and no scan starts.
        listener?.let {
            LogUtil.i(TAG, "realStatScan: ready to start scan.")
            // mDNS answers come by multicast, which Wi-Fi passes on only while the lock is held.
            multicastLock?.let { lock -> if (!lock.isHeld) lock.acquire() }
            nativeStartScan(it)
        }
    }

    override fun onPermissionDenied(permissions: Array<out String>) {
        LogUtil.w(TAG, "onPermissionDenied# requesting permission ${permissions.toMutableList()} is denied.")
    }

    override fun onPermissionGranted(permissions: Array<out String>) {
        LogUtil.d(TAG, "onPermissionGranted# permission ${permissions.toMutableList()} is granted.")
        // Resumes the scan that startScan deferred while permissions were missing.
        realStatScan(listener)
    }

    override fun onNeverAskAgain(permissions: Array<out String>) {
        LogUtil.w(TAG, "onNeverAskAgain# request permission ${permissions.toMutableList()}")
    }

    override fun onNeedShowRationale(permissions: Array<out String>) {
        // Adds nothing beyond the interface's default behaviour.
        super.onNeedShowRationale(permissions)
    }

    override fun onError(permissions: Array<out String>, throwable: Throwable) {
        LogUtil.e(
            TAG,
            "onError# request permission ${permissions.toMutableList()} failed, error msg: ${throwable.localizedMessage}"
        )
    }
}
