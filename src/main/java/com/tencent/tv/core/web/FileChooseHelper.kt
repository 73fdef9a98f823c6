/*
 * Shows a blank activity that gets storage read permission when the platform needs it, opens an
 * image picker through a system chooser, and passes the picked URIs to a callback. `open` stores
 * the callback in a companion field before it starts the activity, so only one request can be
 * pending at a time. A later call replaces the earlier callback, and that earlier callback is
 * never called. The callback is called once and then cleared, either after the picker returns or
 * after permission is refused, and the activity then finishes.
 */
package com.tencent.tv.core.web

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import androidx.core.app.ActivityCompat
import com.tencent.common.log.tga.TLog
import com.tencent.tv.core.utils.ActivityUtils
import com.tencent.tv.core.utils.ScreenUtils

class FileChooseHelper : Activity() {

    interface OnFileChooseCallback {
        fun onFileChosen(uris: Array<Uri>?)
    }

    private val mTAG = "FileChooserTAG"
    private val mFileRequestCode = 10000
    private val mPermissionRequestCode = 10001
    private var mIsMultiple = false

    companion object {

        private const val EXTRA_ALLOW_MULTIPLE = "extra_allow_multiple"

        /**
         * Static, so it outlives the activity instance. Both result paths set it to null after
         * calling it, so a stale callback is never called twice.
         */
        internal var mOnFileChooseCallback: OnFileChooseCallback? = null

        @JvmStatic
        fun open(context: Context, multiple: Boolean, onFileChooseCallback: OnFileChooseCallback) {
            mOnFileChooseCallback = onFileChooseCallback
            try {
                // The flag travels as text, "true" or "false". `chooseImage` reads it back with
                // `toBoolean`, so a missing or unexpected value becomes false.
                val extras = mapOf(EXTRA_ALLOW_MULTIPLE to multiple.toString())
                ActivityUtils.startActivity(
                    context,
                    FileChooseHelper::class.java,
                    extras
                )
            } catch (t: Throwable) {
                // If the launch fails, the callback is dropped without being called, so the caller
                // gets no result at all.
                mOnFileChooseCallback = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.let {
            ScreenUtils.setHideBottomBar(this, it)
        }
        // A blank View is the only content, so the permission dialog and the chooser appear over
        // an empty screen.
        val view = View(this)
        setContentView(view)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            // Every listed permission must already be granted. Otherwise the code requests them
            // and returns here, and `chooseImage` runs later from `onRequestPermissionsResult`.
            if (!permissions.all { hasPermission(ActivityCompat.checkSelfPermission(this, it)) }) {
                TLog.e(mTAG, "chooseImage 申请权限")
                ActivityCompat.requestPermissions(this, permissions, mPermissionRequestCode)
                return
            }
            TLog.e(mTAG, "chooseImage 有权限")
        } else {
            TLog.e(mTAG, "chooseImage 不需要权限")
        }
        chooseImage()
    }

    private fun chooseImage() {
        mIsMultiple = intent.getStringExtra(EXTRA_ALLOW_MULTIPLE)?.toBoolean() ?: false
        val contentIntent = Intent(Intent.ACTION_PICK)
        contentIntent.setDataAndType(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            "image/*"
        )
        // Asks the picker to allow several images. A picker that ignores this extra still returns
        // a single `data` URI, which `onActivityResult` handles.
        contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mIsMultiple)
        val wrapperIntent = Intent.createChooser(contentIntent, "选择图片")
        startActivityForResult(wrapperIntent, mFileRequestCode)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uris = mutableListOf<Uri>()
        // A cancelled result, a null intent or an unknown request code all deliver an empty array.
        // The sources are tried in order: single `data` first, then `clipData`, then `dataString`.
        // For example, three picked images that arrive as `clipData` with null `data` yield three
        // URIs.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == mFileRequestCode) {
                if (data.data != null) {
                    val uri = data.data
                    if (uri != null) {
                        uris.add(uri)
                    }
                } else if (data.clipData != null) {
                    val clipData: ClipData? = data.clipData
                    val count = clipData?.itemCount ?: 0
                    for (i in 0 until count) {
                        val uri = data.clipData?.getItemAt(i)?.uri
                        if (uri != null) {
                            uris.add(uri)
                        }
                    }
                } else if (!TextUtils.isEmpty(data.dataString)) {
                    // If parsing fails, the exception is swallowed and the list stays empty rather
                    // than crashing the activity.
                    kotlin.runCatching {
                        val uri = Uri.parse(data.dataString)
                        uris.add(uri)
                    }
                }
            }
        }
        // Always reached, so the caller hears back even on cancel. Clearing the callback and then
        // finishing ends the request.
        mOnFileChooseCallback?.onFileChosen(uris.toTypedArray())
        mOnFileChooseCallback = null
        finish()
    }

    /**
     * A null code means there was no grant entry at all, as with an empty `grantResults`. It
     * counts as denied.
     */
    private fun hasPermission(permissionCode: Int?): Boolean {
        return permissionCode != null && permissionCode == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == mPermissionRequestCode) {
            // Only the first result is checked, which matches the single permission requested in
            // `onCreate`.
            if (!hasPermission(grantResults.getOrNull(0))) {
                TLog.e(mTAG, "chooseImage 权限获取失败")
                mOnFileChooseCallback?.onFileChosen(emptyArray())
                mOnFileChooseCallback = null
                finish()
            } else {
                TLog.e(mTAG, "chooseImage 权限获取成功")
                chooseImage()
            }
        }
    }
}
