package com.tencent.glivetp

import android.content.Context
import com.tencent.glivetp.preview.IPreviewView
import java.util.HashMap

/**
 * Get an instance through CreatePusher. Listener setters accept null, which stops delivery of that
 * callback.
 */
interface IPusher {
    companion object {

        /**
         * Initialize the Context of the Android application.
         *
         *@param context
         */
        @JvmStatic
        fun setContext(context: Context) {
            // Reaching IPusherImpl's companion first loads the native library, so this call also
            // triggers that load.
            IPusherImpl.setContext(context)
        }

        fun CreatePusher(context: Context): IPusher {
            return IPusherImpl(context)
        }
    }

    /** push status callbacks */
    interface PushStatusListener {

        /**
         * push status changed
         *
         *@param status change status
         *@param error error defination of change status
         */
        fun onPushStatus(status: Int, error: TPError)
    }

    /** callback of pushing specific events */
    interface PusherEventListener {
        /**
         * push event callbacks
         *
         *@param event event id
         *@param params specific event information
         */
        fun onPushEvent(event: Int, params: HashMap<String, Any>)
    }

    /** push quality callbacks */
    interface PusherQualityListener {
        /**
         * push quality callbacks
         *
         *@param params push quality related information
         */
        fun onPushQuality(params: HashMap<String, Any>)
    }

    /**
     * Called on a native thread. The returned string goes back to native code; when no listener is
     * set, native code receives an empty string instead.
     */
    interface SdpExchangeListener {
        /**
         * Exchange SDP callback.
         *
         *@param offerSdp SDP which need to be exchanged
         *@return SDP returned by the exchange
         */
        fun onSdpExchange(offerSdp: String): String
    }

    /**
     * Called on a native thread. Texture ids travel as Long. With no listener set, each frame's
     * input texture is passed back unchanged, so returning the input texture means no processing.
     */
    interface VideoFrameProcessListener {
        /**
         * Texture callback for processing video.
         *
         *@param texture Texture id that needs to be processed, is of type [Long]
         *@param width The width of the texture being processed
         *@param height The height of the texture being processed
         *
         *@return The texture id of the processing result, i.e. The value of texture if there is no processing, is of type [Long]
         */
        fun onVideoFrameProcess(texture: Long, width: Int, height: Int): Long

        /**
         * OpenglContext create callback, which is called when opengl-context has been created.
         */
        fun onGLContextCreated()

        /**
         * OpenglContext destroy callback
         *
         */
        fun onGLContextDestory()
    }

    /**
     * Get the current version of the SDK
     *
     *@return SDK Version String
     */
    fun getVersion(): String

    /**
     * Set the business ID, cid, and session ID of the application.
     *
     * @param bid Business ID
     * @param cid cid
     * @param sid session ID
     */
    fun setSessionInfo(bid: String, cid: String, sid: String)

    /**
     * Set a configuration item
     *
     *@param key key of configuration item
     *@param content content to be set
     */
    fun setConfig(key: String, content: String)

    /**
     * Preparation for preview
     */
    fun startPrepare()

    /**
     * start the preview on the given view.
     * @param target where the picture will be displayed
     */
    fun startPreview(target: IPreviewView)

    /**
     * Start pushing the corresponding pushing address
     * @param url pushing address
     */
    fun startPush(url: String)

    /**
     * Temporarily stop pushing, continue pushing with [resumePush]
     */
    fun pausePush()


    /**
     * Resume pushing paused by [pausePush]
     */
    fun resumePush()

    /**
     * Stop pushing
     * If you still need to push data, you need to call [startPush]
     */
    fun stopPush()

    /**
     * Stop previewing
     * If you still need to preview, you need to call [startPreview]
     */
    fun stopPreview()

    /**
     * End session
     */
    fun stop()

    /**
     * Set video bitrate in bps
     */
    fun setVideoBitrate(bps: Long)

    /**
     * Switch front and rear camera.
     */
    fun switchCamera()

    /**
     * Switch the video encoder
     * @param encoderName name of encoder
     */
    fun switchEncoder(encoderName: String)

    /**
     * Switch the video resolution
     * @param width resolution width
     * @param height resolution height
     */
    fun switchVideoResolution(width: Int, height: Int)

    /** called in push for listeners of push status */
    fun setPushStatusListener(lis: PushStatusListener?)

    /** called in push for listeners of push event */
    fun setPushEventListener(lis: PusherEventListener?)

    /** called in push for listeners of push quality */
    fun setPushQualityListener(lis: PusherQualityListener?)

    /** add listener for exchange sdp callback */
    fun setSdpExchangeListener(lis: SdpExchangeListener?)

    /**
     * Set the video processing callback.
     * @param lis : VideoFrameProcessListener
     */
    fun setVideoFrameProcessListener(lis: VideoFrameProcessListener?)

    /**
     * Send SEI (Supplemental Enhancement Information) data
     * @param extraData SEI payload
     */
    fun sendSeiData(extraData: ByteArray)

    /**
     * Custom push one frame
     * @param frame frame to push
     * @return result code of the native push
     */
    fun sendCustomFrame(frame: MediaFrame): Int
}
