/*
 * Captures the device screen through MediaProjection into a caller-supplied OES texture and hands
 * each frame to native code. onCaptureWithOesTexture stores the texture and size, registers an
 * app-only broadcast receiver and launches an invisible helper activity that asks for capture
 * consent. The helper starts a foreground service on approval and broadcasts the outcome back. The
 * receiver then builds the projection, a SurfaceTexture on the OES texture and a virtual display
 * that renders into it, and reports the result through a native callback. Each available frame
 * triggers a native notification, after which onScreenUpdateFrame latches it; onStopScreen tears
 * everything down.
 */
package com.tencent.glivetp.source

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.opengl.GLES20
import android.opengl.GLUtils
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.view.Surface
import com.tencent.glivetp.IPusherImpl
import com.tencent.glivetp.MediaFrame
import com.tencent.glivetp.utils.LogUtil
import com.tencent.glivetp.utils.TimeUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ScreenSource {

    /**
     * Shared application context used to register the receiver, start the helper activity and stop
     * the service; an application context is why the activity launch needs FLAG_ACTIVITY_NEW_TASK.
     */
    private val context            = IPusherImpl.applicationContext
    private val mediaProjectionManager = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
    private var mediaProjection:    MediaProjection?    = null
    private var virtualDisplay:     VirtualDisplay?     = null
    private var surfaceTexture:     SurfaceTexture?     = null
    /**
     * Stays at -1 until onCaptureWithOesTexture runs; the buffer size, the virtual display size
     * and every MediaFrame read these values later.
     */
    private var oesTexture                              = -1
    private var width                                   = -1
    private var height                                  = -1
    private var fps                                     = -1

    /**
     * Values are stored before the consent flow starts because they are read asynchronously, once
     * the result broadcast reaches onActivityResult.
     */
    fun onCaptureWithOesTexture(oesTextureId: Int, oesTextureWidth: Int, oesTextureHeight: Int, oesTextureFps: Int) {
        width = oesTextureWidth
        height = oesTextureHeight
        fps = oesTextureFps
        oesTexture = oesTextureId
        startScreenCaptureInternal()
    }

    fun onScreenUpdateFrame() {
        // Valid only after the projection succeeded, since surfaceTexture is null until then and
        // the !! would throw; updateTexImage must run on a thread where the GL context owning the
        // texture is current.
        surfaceTexture!!.updateTexImage()

        // fetch the transform matrix of the OES texture
        surfaceTexture!!.getTransformMatrix(surfaceTransformMatrix)
        if(System.currentTimeMillis() - lastTimeMillis > 3000) {
            lastTimeMillis = System.currentTimeMillis()
        }
        // The same MediaFrame and matrix array are refilled on every call, so native code receives
        // one reused object per frame, stamped with TimeUtil time rather than the SurfaceTexture
        // timestamp.
        videoFrame.textureId = oesTexture.toLong()
        videoFrame.matrix = surfaceTransformMatrix
        videoFrame.timestamp = TimeUtil.getTimeMills()
        videoFrame.width = width
        videoFrame.height = height
        _onScreenTextureUpdate(videoFrame)
    }
    /**
     * Safe-call operators let this run even if capture never started. The callback is unregistered
     * before stop(), so a deliberate stop does not report the interruption error from
     * mediaProjectionCallback.
     */
    fun onStopScreen() {
        virtualDisplay?.release()
        mediaProjection?.let {
            it.unregisterCallback(mediaProjectionCallback)
            it.stop() }
        surfaceTexture?.release()
        context.stopService(Intent(context, ScreenRecordService::class.java))
    }

    private fun SaveScreenPngTest(filename: String) {
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, oesTexture)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        // With filename "a.png" the path becomes the app's external files directory plus
        // "/Recordings/a.png".
        var fileName = context.getExternalFilesDir(null).toString() + "/Recordings/"
        fileName += filename


        val file = File(fileName)
        try {
            FileOutputStream(file).use { out ->
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Not an Activity override: only the receiver calls this. Any request code other than
     * TP_VALUE_SCREEN_CAPTURE_INTENT_REQUEST_CODE, including the -1 default, is ignored.
     */
    private fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            TP_VALUE_SCREEN_CAPTURE_INTENT_REQUEST_CODE -> {
                // The receiver is removed as soon as one result arrives, so each call to
                // startScreenCaptureInternal registers it anew.
                context.unregisterReceiver(receiver)

                // On denial, only the error callback runs; no projection, texture or display is
                // created.
                if (resultCode != Activity.RESULT_OK) {
                    LogUtil.d(TAG, "User didn't give permission to capture the screen.")
                    _notifyScreenOpenCallback(11000004,
                        "screen capture error, no permission")
                    return
                }
                try {
                    // A null data intent or a null projection throws here, and this path reports
                    // the failure to the open callback.
                    mediaProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, data!!)!!
                } catch (e: Exception) {
                    LogUtil.d(TAG, "User didn't give permission to capture the screen.")
                    _notifyScreenOpenCallback(11000004,
                        "screen capture error, no permission")
                    return
                }

                // The callback is registered before createVirtualDisplay because newer Android
                // versions refuse to create a capture display without one.
                mediaProjection!!.registerCallback(mediaProjectionCallback, null)

                // The SurfaceTexture wraps the caller's OES texture, and setDefaultBufferSize
                // makes the producer's buffers match the requested size, for example 1280x720.
                surfaceTexture = SurfaceTexture(oesTexture)
                surfaceTexture!!.setDefaultBufferSize(width, height)
                // The listener only notifies native code; the frame is latched later, when
                // onScreenUpdateFrame is called.
                surfaceTexture!!.setOnFrameAvailableListener {
                    _notifyScreenFrameUpdate()
                }
                val surface = Surface(surfaceTexture)
                // The display has a density of 1 and no display callback or handler, and it draws
                // straight into the SurfaceTexture's surface.
                virtualDisplay = mediaProjection!!.createVirtualDisplay("tp_screenCapture",
                    width, height, 1, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface,
                    null, null)
                // An error code of 0 with an empty message signals success to the native side.
                _notifyScreenOpenCallback(0, "")
            }
        }
    }

    private fun startScreenCaptureInternal() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(TP_PARAM_SCREEN_CAPTURE_BROADCAST_ACTION)
        // From Android 13 a runtime receiver takes an export flag; RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering the result broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, intentFilter)
        }

        val intent = Intent(context, ScreenCaptureHelperActvity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // The system consent intent is built here and carried as an extra, because only an
        // Activity can launch it for a result.
        intent.putExtra(TP_PARAM_SCREEN_CAPTURE_REQUEST_INTENT, mediaProjectionManager.createScreenCaptureIntent() as Parcelable)
        context.startActivity(intent)
    }

    /**
     * Missing extras fall back to -1, so a malformed broadcast passes through onActivityResult
     * without effect.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.action == TP_PARAM_SCREEN_CAPTURE_BROADCAST_ACTION) {
                val requestCode = intent.getIntExtra(TP_PARAM_SCREEN_CAPTURE_INTENT_REQUEST_CODE, -1)
                val resultCode = intent.getIntExtra(TP_PARAM_SCREEN_CAPTURE_INTENT_RESULT_CODE, -1)
                val resultIntent = intent.getParcelableExtra<Intent>(TP_PARAM_SCREEN_CAPTURE_INTENT_RESULT_INTENT)
                this@ScreenSource.onActivityResult(requestCode, resultCode, resultIntent)
            }
        }
    }

    /**
     * Fires when the system or the user ends the projection, which is reported as error 11000005.
     */
    private val mediaProjectionCallback: MediaProjection.Callback = object : MediaProjection.Callback() {
        override fun onStop() {
            LogUtil.w(TAG, "screen capture is being be interruptted")

            _notifyScreenOpenCallback(11000005,
                "screen capture error, be interruptted")
        }
    }

    /**
     * A helper with no UI whose enter and exit animations are disabled, so the consent dialog
     * appears over the current screen.
     */
    class ScreenCaptureHelperActvity: Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            overridePendingTransition(0, 0)

            val captureIntent: Intent? = getIntent().getParcelableExtra(TP_PARAM_SCREEN_CAPTURE_REQUEST_INTENT)

            // The system result comes back to onActivityResult below with this request code.
            startActivityForResult(captureIntent, TP_VALUE_SCREEN_CAPTURE_INTENT_REQUEST_CODE);
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)

            // The foreground service starts only on RESULT_OK, but the broadcast below is sent in
            // every case, so ScreenSource always learns the outcome.
            val serviceIntent = Intent(this, ScreenRecordService::class.java)
            serviceIntent.action = "START_RECORDING";
            serviceIntent.putExtra("resultCode", resultCode);
            serviceIntent.putExtra("resultData", data as Parcelable?)

            LogUtil.w(TAG, "screen capture permission resultData $data and resultCode $resultCode")
            if (resultCode == RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent)
                }
                else {
                    startService(serviceIntent)
                }
            }
            // This broadcast is sent after the service has been requested, so the projection is
            // created while that service is starting.
            var intent = Intent(TP_PARAM_SCREEN_CAPTURE_BROADCAST_ACTION)
            // Setting the package confines delivery to this app's receiver.
            intent.setPackage(packageName)
            intent.putExtra(TP_PARAM_SCREEN_CAPTURE_INTENT_REQUEST_CODE, requestCode)
            intent.putExtra(TP_PARAM_SCREEN_CAPTURE_INTENT_RESULT_CODE, resultCode)
            intent.putExtra(TP_PARAM_SCREEN_CAPTURE_INTENT_RESULT_INTENT, data as Parcelable?)
            sendBroadcast(intent)
            // The activity finishes at once, and the finish override suppresses the exit
            // animation.
            finish()
        }

        override fun finish() {
            super.finish()
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Implemented in native code; these are the only channels through which results and frames
     * leave this class.
     */
    private external fun _notifyScreenOpenCallback(errorCode: Int, errorMsg: String)
    private external fun _notifyScreenFrameUpdate()
    private external fun _onScreenTextureUpdate(frame: MediaFrame)

    // mediaprojection 做成前台服务
    // ForegroundService 类
    class ScreenRecordService : Service() {
        // One channel id and notification id are used in both branches of onCreate.
        private val CHANNEL_ID = "MediaProjectionServiceChannel"
        private val NOTIFICATION_ID = 1

        // startForeground runs in onCreate, so the service becomes foreground as soon as it is
        // created; Android 8.0 and later also need the notification channel first.
        override fun onCreate() {
            super.onCreate()
            // 创建通知渠道（对于 Android 8.0 及更高版本）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    CHANNEL_ID,
                    "ScreenRecord Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.createNotificationChannel(channel)
                // 创建通知
                val notification = Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle("前台服务")
                    .setContentText("服务正在运行")
                    .setSmallIcon(android.R.drawable.presence_video_online)
                    .build()

                // 启动前台服务
                startForeground(NOTIFICATION_ID, notification)
            }
            else {
                val notification = Notification.Builder(this)
                    .setContentTitle("前台服务")
                    .setContentText("服务正在运行")
                    .setSmallIcon(android.R.drawable.presence_video_online)
                    .build()

                // 启动前台服务
                startForeground(NOTIFICATION_ID, notification)
            }
        }

        // START_STICKY lets the system recreate the service after killing it; no intent extras are
        // read here.
        override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            LogUtil.w(TAG, "after startForeground and onStartCommand")
            return START_STICKY // 服务将在系统终止时重新启动
        }

        // The service cannot be bound; it is only started and stopped.
        override fun onBind(intent: Intent?): IBinder? {
            return null
        }
    }

    /**
     * A 4x4 matrix that getTransformMatrix fills, reused for every frame.
     */
    private val surfaceTransformMatrix = FloatArray(16)
    private var lastTimeMillis = System.currentTimeMillis()
    private val videoFrame = MediaFrame(1, 102,
        "Screen")

    /**
     * The action and extra keys are shared by the helper activity, which writes them, and the
     * receiver, which reads them. Request code 1 ties the consent result to onActivityResult.
     */
    companion object {
        private const val TAG = "ScreenSource"
        private const val TP_PARAM_SCREEN_CAPTURE_BROADCAST_ACTION = "tp_action_screen_capture";
        private const val TP_PARAM_SCREEN_CAPTURE_INTENT_REQUEST_CODE = "tp_screen_capture_intent_request_code";
        private const val TP_PARAM_SCREEN_CAPTURE_REQUEST_INTENT = "tp_screen_capture_request_intent";
        private const val TP_PARAM_SCREEN_CAPTURE_INTENT_RESULT_CODE = "tp_screen_capture_intent_result_code";
        private const val TP_PARAM_SCREEN_CAPTURE_INTENT_RESULT_INTENT = "tp_screen_capture_intent_result_intent";
        private const val TP_VALUE_SCREEN_CAPTURE_INTENT_REQUEST_CODE = 1
    }
}
