/*
 * Bridges camera preview frames into native code. It owns the SurfaceTexture bound to an OES
 * texture id supplied by the caller, and a CameraHelper that draws into it. A new frame only pings
 * native code through _notifyFrameUpdate. Latching the texture and describing the frame happen in
 * onUpdateFrame, which fills one reused MediaFrame and hands it to _onTextureUpdate. Open results
 * and the real preview size flow the other way, from CameraHelper callbacks out to native notify
 * functions. Every operation after opening relies on surfaceTexture, which only
 * onOpenCameraWithOesTexture creates.
 */
package com.tencent.glivetp.source

import android.graphics.SurfaceTexture
import com.tencent.glivetp.IPusherImpl
import com.tencent.glivetp.MediaFrame
import com.tencent.glivetp.utils.LogUtil
import com.tencent.glivetp.utils.TimeUtil
import com.tencent.qqcamerakit.capture.CameraSize

/*
* 1.初始化
*   CameraSource创建CameraHelper实例
* 2.入参oesTexture创建SurfaceTexture，启动摄像头绘制到SurfaceTexture上，设置接收帧可用回调，等待通知
* 3.onSwitchCamera->CameraSource 调用CameraHelper切换摄像头
* 4.onUpdateFrame->CameraSource填充VideoFrame的基本信息->
* _onTextureUpdate通知底层
* */
class CameraSource : CameraHelper.CameraCallback {
    private var oesTexture: Int = -1
    private val surfaceTransformMatrix = FloatArray(16)
    /**
     * One frame object is reused for every update. Each call overwrites its texture id, matrix,
     * timestamp and size.
     */
    private val videoFrame =
        MediaFrame(1, 102, "Camera")

    private var width: Int = -1
    private var height: Int = -1

    private lateinit var surfaceTexture: SurfaceTexture
    private var cameraHelper: CameraHelper

    init {
        cameraHelper = CameraHelper(IPusherImpl.applicationContext)
        cameraHelper.setOnPreviewCallback(this)
    }

    // 更新当前帧，传递Texture ID和帧信息给底层
    private fun onUpdateFrame() {
        // 将纹理图像更新为前台缓存中的图像
        surfaceTexture.updateTexImage()
        // 获取SurfaceTexture的transform矩阵
        surfaceTexture.getTransformMatrix(surfaceTransformMatrix)

        // updateTexImage above must run on the thread whose GL context owns oesTexture. The matrix
        // it yields goes with the frame so consumers can sample the texture correctly.
        videoFrame.textureId = oesTexture.toLong()
        videoFrame.matrix = surfaceTransformMatrix
        videoFrame.timestamp = TimeUtil.getTimeMills()
        // These are the last requested sizes, not the real preview size.
        videoFrame.width = width
        videoFrame.height = height
        _onTextureUpdate(videoFrame)
    }

    // 切换摄像头并重新预览
    private fun onSwitchCamera() {
        // 停止摄像头
        cameraHelper.stopPreviewAndCloseCamera()
        // 切换摄像头
        cameraHelper.switchCamera()
        // 打开摄像头
        cameraHelper.openAndStartPreviewCamera(this.surfaceTexture)
    }

    private fun onCloseCamera() {
        cameraHelper.stopPreviewAndCloseCamera()
    }

    /**
     * Closes before storing the new size because CameraHelper only applies a size when preview
     * starts. width and height are updated so that later frames report the new request.
     */
    private fun onSwitchVideoResolution(videoWidth: Int, videoHeight: Int) {
        cameraHelper.stopPreviewAndCloseCamera()
        cameraHelper.switchVideoResolution(videoWidth, videoHeight)
        this.width = videoWidth
        this.height = videoHeight
        cameraHelper.openAndStartPreviewCamera(this.surfaceTexture)
    }

    // 打开摄像头，初始化texture的宽高，设置surface回调
    private fun onOpenCameraWithOesTexture(
        textureId: Int,
        videoWidth: Int,
        videoHeight: Int,
        useFrontCamera: Boolean,
        fps: Int
    ) {
        this.width = videoWidth
        this.height = videoHeight
        this.oesTexture = textureId
        // Releasing the previous SurfaceTexture before replacing it means reopening with a new
        // texture id does not leak the old one.
        if (this::surfaceTexture.isInitialized) {
            this.surfaceTexture.release()
        }
        this.surfaceTexture = SurfaceTexture(textureId)
        this.cameraHelper.initParams(videoWidth, videoHeight, useFrontCamera, fps)
        cameraHelper.openAndStartPreviewCamera(this.surfaceTexture)

        // OES Texture可用的回调
        surfaceTexture.setOnFrameAvailableListener {
            // The listener only notifies native code. Latching the image is left to onUpdateFrame.
            _notifyFrameUpdate()
        }
    }

    companion object {
        private const val TAG: String = "Source::CameraSource"
    }

    override fun onCameraOpenCallback(errorCode: Int, errorMsg: String?) {
        _notifyCameraOpenCallback(errorCode, errorMsg)
    }

    override fun onCameraRealPreviewSize(size: CameraSize) {
        LogUtil.d(TAG, "onCameraRealPreviewSize:(" + size.width + "," + size.height + ")")
        // Passes size.height as the width argument and size.width as the height, so native code
        // receives the dimensions swapped. For example, a 960x540 report arrives as width 540,
        // height 960.
        _notifyCameraRealPreviewSize(size.height, size.width)
    }

    // native回调方法
    // 回调底层，传递当前帧
    private external fun _onTextureUpdate(frame: MediaFrame)

    private external fun _notifyCameraOpenCallback(errorCode: Int, errorMsg: String?)
    private external fun _notifyCameraRealPreviewSize(width: Int, height: Int)
    private external fun _notifyFrameUpdate()
}
