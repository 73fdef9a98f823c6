package com.tencent.glivetp.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Process

/**
 * Runtime permissions. requestPermissions asks through PermissionActivity, a transparent activity
 * of its own that receives the system's result and hands it to the callback.
 */
object PermissionUtil {
    private const val TAG = "PermissionUtil"
    private const val DEFAULT_REQUEST_CODE = 0x6C70
    private const val EXTRA_PERMISSIONS = "glivetp_permissions"
    private const val EXTRA_REQUEST_CODE = "glivetp_request_code"

    /** Callbacks waiting for their result, by request code. */
    private val pending = HashMap<Int, RequestPermissionCallback>()

    interface RequestPermissionCallback {
        fun onPermissionGranted(permissions: Array<out String>)

        /** Denied, and the system would still ask again. */
        fun onPermissionDenied(permissions: Array<out String>)

        /** Denied, and the system no longer asks. */
        fun onNeverAskAgain(permissions: Array<out String>)

        /** Called before the request when the system advises to explain it; the request follows. */
        fun onNeedShowRationale(permissions: Array<out String>) {
            LogUtil.i(TAG, "onNeedShowRationale# ${permissions.toMutableList()}")
        }

        fun onError(permissions: Array<out String>, throwable: Throwable)
    }

    fun hasSelfPermissions(context: Context, vararg permissions: String): Boolean {
        return permissions.all {
            context.checkPermission(it, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun requestPermissions(
        activity: Activity,
        permissions: Array<String>,
        requestCode: Int = DEFAULT_REQUEST_CODE,
        callback: RequestPermissionCallback
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasSelfPermissions(activity, *permissions)) {
            callback.onPermissionGranted(permissions)
            return
        }
        if (permissions.any { activity.shouldShowRequestPermissionRationale(it) }) {
            callback.onNeedShowRationale(permissions)
        }
        try {
            pending[requestCode] = callback
            activity.startActivity(
                Intent(activity, PermissionActivity::class.java)
                    .putExtra(EXTRA_PERMISSIONS, permissions)
                    .putExtra(EXTRA_REQUEST_CODE, requestCode)
            )
        } catch (e: Exception) {
            pending.remove(requestCode)
            callback.onError(permissions, e)
        }
    }

    private fun onResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val callback = pending.remove(requestCode) ?: return
        val denied = permissions.filterIndexed { i, _ ->
            i >= grantResults.size || grantResults[i] != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()
        when {
            permissions.isNotEmpty() && denied.isEmpty() -> callback.onPermissionGranted(permissions)
            // An empty result means the request was cancelled: denied, to be asked again.
            permissions.isEmpty() || denied.any { activity.shouldShowRequestPermissionRationale(it) } ->
                callback.onPermissionDenied(
                    if (permissions.isEmpty()) activity.intent.getStringArrayExtra(EXTRA_PERMISSIONS) ?: denied else denied
                )
            else -> callback.onNeverAskAgain(denied)
        }
    }

    /**
     * Asks for the permissions it is started with and hands the result to the waiting callback.
     */
    class PermissionActivity : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            overridePendingTransition(0, 0)
            val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS) ?: emptyArray()
            requestPermissions(permissions, intent.getIntExtra(EXTRA_REQUEST_CODE, DEFAULT_REQUEST_CODE))
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            onResult(this, requestCode, permissions, grantResults)
            finish()
            overridePendingTransition(0, 0)
        }
    }
}
