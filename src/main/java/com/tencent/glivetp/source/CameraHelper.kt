/*
 * Wraps a CameraProxy so a caller can choose size, frame rate and front or rear camera, then open
 * the camera and stream its preview into a SurfaceTexture. initParams, switchCamera and
 * switchVideoResolution only store settings, which take effect on the next
 * openAndStartPreviewCamera, so changing them needs stopPreviewAndCloseCamera first. Results come
 * back through notify, which turns proxy events into CameraCallback calls.
 */
package com.tencent.glivetp.source

import android.content.Context
import android.graphics.SurfaceTexture
import com.tencent.glivetp.utils.LogUtil
import com.tencent.qqcamerakit.capture.CameraProxy
import com.tencent.qqcamerakit.capture.CameraSize
import com.tencent.qqcamerakit.common.Observer
import com.tencent.qqcamerakit.common.QLog

class CameraHelper(context: Context) : Observer {
    private val cameraProxy = CameraProxy(context, null)
    /**
     * Set once the open request has been issued, not when notify confirms it. It stops a second
     * open and makes closing a camera that was never opened a no-op.
     */
    private var cameraCreated = false
    private var cameraCallback: CameraCallback? = null
    // 1: 前置摄像头, 2: 后置摄像头
    private var selectedCamera: Int = 1
    private var fps: Int = 30

    private var video_width: Int = 540
    private var video_height: Int = 960

    interface CameraCallback {
        fun onCameraOpenCallback(errorCode: Int, errorMsg: String?)
        fun onCameraRealPreviewSize(size: CameraSize)
    }

    fun initParams(width: Int, height: Int, frontCamera: Boolean, fps: Int) {
        this.video_width = width
        this.video_height = height
        selectedCamera = if (frontCamera) 1 else 2
        this.fps = fps
        QLog.setLogLevel(1)
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 摄像头控制
    fun setOnPreviewCallback(callback: CameraCallback) {
        this.cameraCallback = callback
    }

    fun openAndStartPreviewCamera(surfaceTexture: SurfaceTexture) {
        // If the camera is already open, openCamera returns at once, but the current size and fps
        // are still reapplied and preview is started again.
        openCamera()
        previewCamera(surfaceTexture)
    }

    fun stopPreviewAndCloseCamera() {
        if (!cameraCreated) {
            LogUtil.d(TAG, "stopCamera return, camera is not created")
            return
        }

        // 关闭预览
        cameraProxy.stopPreview(false)

        // 关闭摄像头
        cameraProxy.closeCamera(false)

        cameraCreated = false

        // Unregistering last pairs with the registerNotify in openCamera, so each open and close
        // cycle keeps one registration.
        cameraProxy.unRegisterNotify(this)
    }

    // 切换摄像头
    fun switchCamera() {
        // Only flips the stored id between 1 and 2. The open camera is untouched until it is
        // closed and reopened.
        if (selectedCamera == 2) {
            selectedCamera = 1
        } else if (selectedCamera == 1) {
            selectedCamera = 2
        }
    }

    // 切换分辨率
    fun switchVideoResolution(width: Int, height: Int) {
        this.video_width = width
        this.video_height = height
    }

    // 获取支持的sizelist
    fun getSupportPreviewSizeList(): List<CameraSize> {
        return cameraProxy.getSupportPreviewSizeList(false)
    }

    // 打开摄像头
    private fun openCamera() {
        if (cameraCreated) {
            return
        }

        cameraProxy.registerNotify(this)
        cameraProxy.openCamera(selectedCamera)

        cameraCreated = true
    }

    // 打开摄像预览
    private fun previewCamera(surfaceTexture: SurfaceTexture) {
        // 设置参数
        cameraProxy.setParams(CameraSize(video_width, video_height), fps)
        // 开始预览
        cameraProxy.startPreview(surfaceTexture, null)
    }

    companion object {
        const val TAG: String = "CameraHelper"
    }

    /**
     * A successful event 2 forwards the real preview size from args[0]. A successful event 3
     * reports an open result with code 0. A nonzero code on events 1, 2 or 3 is reported through
     * onCameraOpenCallback. Other events are only logged.
     */
    override fun notify(eventId: Int, errorCode: Int, errorMsg: String?, vararg args: Any?) {
        LogUtil.d(TAG, "eventId=$eventId, errorCode=$errorCode, errMsg=$errorMsg")
        // 事件2成功时携带实际预览尺寸
        if (eventId == 2 && errorCode == 0) {
            val cameraSize = args[0] as CameraSize
            cameraCallback?.onCameraRealPreviewSize(cameraSize)
        }
        if (errorCode == 0) {
            if (eventId == 3) {
                cameraCallback?.onCameraOpenCallback(errorCode, errorMsg)
            }
        } else {
            if ((eventId == 1) || (eventId == 2) || (eventId == 3)) {
                cameraCallback?.onCameraOpenCallback(errorCode, errorMsg)
            }
        }
    }
}
