/*
 * Bridges the IPusher API to a native push engine through the external JNI_ methods at the end of
 * the class. Each public call forwards to a JNI_ method. Native code calls back the private on*
 * methods, which are tagged as native-thread callers. Those methods relay to whatever listener is
 * stored at that moment, or return a default when none is set. The companion object runs
 * Utils.loadGLiveTP() at class initialization, keeps the application context, and keeps
 * IsAvailableNetwork and TransportChannelNetwork current through one ConnectivityManager callback.
 * Preview rendering follows the preview view's surface: startPreview registers a callback that
 * gives the surface to native code, and stopPreview or stop unregisters it.
 */
package com.tencent.glivetp

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.view.Surface
import com.tencent.glivetp.preview.IPreviewView
import com.tencent.glivetp.utils.DeviceInfo
import com.tencent.glivetp.utils.LogUtil
import com.tencent.glivetp.utils.Utils
import java.util.HashMap

/**
 * Implementation of the [IPusher] interface，handle push\event \state callbacks
 *
 */
class IPusherImpl(context: Context? = null) : IPusher {

    // Native handle, managed by the native layer
    private var nativeContext: Long = 0

    /**
     * Each setter replaces the listener in its field. Null, the initial value, makes the matching
     * native callback a no-op or makes it return its default.
     */
    private var statusLis: IPusher.PushStatusListener? = null
    private var eventLis: IPusher.PusherEventListener? = null
    private var qualityLis: IPusher.PusherQualityListener? = null
    private var sdpExchangeLis: IPusher.SdpExchangeListener? = null
    private var videoFrameProcessLis: IPusher.VideoFrameProcessListener? = null

    /**
     * Assigned only by startPreview. stopPreview and stop check isInitialized so they can run
     * without a prior preview. previewViewCallback reads this field, so it may only fire after
     * startPreview has assigned it.
     */
    private lateinit var previewView: IPreviewView

    companion object {

        private const val TAG = "GLiveTP"
        /**
         * Set only by setContext; reading it before the first setContext throws
         * UninitializedPropertyAccessException.
         */
        lateinit var applicationContext: Context
        /**
         * Stays false until the first onAvailable, then tracks whether availableNetworks is
         * non-empty.
         */
        var IsAvailableNetwork: Boolean = false
        /**
         * Starts as TRANSPORT_WIFI from the companion init, even before any network is reported.
         * Afterwards it changes only in onCapabilitiesChanged.
         */
        var TransportChannelNetwork: Int? = null

        private lateinit var connectivityManager: ConnectivityManager
        /**
         * Matched networks currently up, so that losing one does not clear availability while
         * another is still connected. Example: WiFi and cellular are both up and WiFi is lost; the
         * set still holds cellular, the flag stays true, and re-reading cellular's capabilities
         * switches the transport to CELLULAR.
         */
        private val availableNetworks = HashSet<Network>()

        /**
         * Runs once when the class is first used, before any instance init, so loadGLiveTP happens
         * before the first JNI_InitPusher.
         */
        init {
            Utils.loadGLiveTP()
            TransportChannelNetwork = NetworkCapabilities.TRANSPORT_WIFI
        }

        /**
         * May be called repeatedly, from here or from each constructor given a context. The
         * context is replaced each time, but the network callback is registered only on the first
         * call.
         */
        fun setContext(context: Context) {
            applicationContext = context.applicationContext
            DeviceInfo.SetContext(applicationContext)
            registerNetworkCallback()
        }

        private fun registerNetworkCallback() {
            // connectivityManager doubles as the "already registered" marker, so the single
            // networkCallback object is never registered twice.
            if (::connectivityManager.isInitialized) {
                return
            }
            connectivityManager =
                applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Transport types added to one request are alternatives, so both WiFi and cellular
            // networks are matched.
            val networkRequest: NetworkRequest = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build()
            // setContext can only run after the companion has finished initializing, so
            // networkCallback, declared below, is already built here.
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
        }

        /**
         * Runs on a ConnectivityManager thread; IsAvailableNetwork is true while any matched
         * network remains connected.
         */
        private val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                availableNetworks.add(network)
                IsAvailableNetwork = true
                LogUtil.d(TAG, "Connected")
            }

            override fun onLost(network: Network) {
                availableNetworks.remove(network)
                // Recomputed from the set rather than set to false, so one lost network leaves the
                // flag true while others remain.
                IsAvailableNetwork = availableNetworks.isNotEmpty()
                LogUtil.d(TAG, "Disconnected")
                // When no network is left, TransportChannelNetwork keeps its last value.
                val remaining = availableNetworks.firstOrNull() ?: return
                // getNetworkCapabilities may return null for a network that is already gone, and
                // then the transport is not updated.
                connectivityManager.getNetworkCapabilities(remaining)?.let {
                    onCapabilitiesChanged(remaining, it)
                }
            }

            override fun onCapabilitiesChanged(
                network: Network,
                capabilities: NetworkCapabilities,
            ) {
                // WiFi is tested first, so a network reporting both transports counts as WiFi. A
                // network with neither leaves the value unchanged. The last network to report
                // capabilities sets the shared value.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    TransportChannelNetwork = NetworkCapabilities.TRANSPORT_WIFI
                    LogUtil.d(TAG, "WiFi connected")
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    TransportChannelNetwork = NetworkCapabilities.TRANSPORT_CELLULAR
                    LogUtil.d(TAG, "Mobile data connected")
                }
            }
        }
    }

    init {
        // With a null context, the companion's context and network tracking stay as an earlier
        // setContext left them.
        if (context != null) {
            setContext(context)
        }

        // Creates the native side for this instance; every later JNI_ call on this object depends
        // on it.
        JNI_InitPusher()
    }

    //region Methods to implenments Pusher interface
    override fun setPushStatusListener(lis: IPusher.PushStatusListener?) {
        statusLis = lis
    }

    override fun setPushEventListener(lis: IPusher.PusherEventListener?) {
        eventLis = lis
    }

    override fun setPushQualityListener(lis: IPusher.PusherQualityListener?) {
        qualityLis = lis
    }

    override fun setSdpExchangeListener(lis: IPusher.SdpExchangeListener?) {
        sdpExchangeLis = lis
    }

    override fun setVideoFrameProcessListener(lis: IPusher.VideoFrameProcessListener?) {
        videoFrameProcessLis = lis
    }

    override fun getVersion(): String = JNI_GetVersion()
    override fun setSessionInfo(bid: String, cid: String, sid: String) =
        JNI_SetSessionInfo(bid, cid, sid)

    override fun setConfig(key: String, content: String) = JNI_SetConfig(key, content)
    override fun startPrepare() = JNI_StartPrepare()

    /**
     * Order: store the view, start native preview, subscribe to surface events, then deliver an
     * already-existing surface. The callback only reaches native code once the view is stored.
     */
    override fun startPreview(target: IPreviewView) {
        previewView = target
        JNI_StartPreview()
        previewView.addViewCallBack(previewViewCallback)
        // Passes the literal 1 to the view; its meaning is defined by the IPreviewView
        // implementation.
        previewView.setXYaxis(1)
        // If the surface has already been created execute its callback directly
        // otherwise this callback will be fired when the surface is made available
        if (previewView.isSurfaceReady()) {
            // The argument is only logged; onSurfaceCreated reads previewView.getSurface() itself.
            previewViewCallback.onSurfaceCreated(previewView.getSurface())
        }
    }

    override fun startPush(url: String) = JNI_StartPush(url)
    override fun setVideoBitrate(bps: Long) = JNI_SetVideoBitrate(bps)
    override fun pausePush() = JNI_PausePush()
    override fun resumePush() = JNI_ResumePush()
    override fun stopPush() = JNI_StopPush()
    override fun stopPreview() {
        // Unsubscribing first stops surface events from reaching native code after preview stops.
        if(::previewView.isInitialized) {
            previewView.removeViewCallBack(previewViewCallback)
        }
        JNI_StopPreview()
    }

    /**
     * Removes the surface callback the same way as stopPreview but then ends the native session
     * with JNI_Stop.
     */
    override fun stop() {
        if(::previewView.isInitialized) {
            previewView.removeViewCallBack(previewViewCallback)
        }
        JNI_Stop()
    }

    override fun switchCamera() = JNI_SwitchCamera()
    override fun switchEncoder(encoderName: String) = JNI_SwitchEncoder(encoderName)
    override fun switchVideoResolution(width: Int, height: Int) =
        JNI_SwitchVideoResolution(width, height)

    override fun sendSeiData(extraData: ByteArray) = JNI_SendSeiData(extraData)
    override fun sendCustomFrame(frame: MediaFrame) = JNI_SendCustomFrame(frame)
    //endregion

    /**
     *  Callback for surface events of the preview view, used to set the native render target
     */
    private val previewViewCallback =
        object : IPreviewView.IVideoViewCallBack {
            override fun onSurfaceCreated(surfaceOrHolder: Any?) {
                LogUtil.d(TAG, "onSurfaceCreated: $surfaceOrHolder.")
                // The render target always comes from previewView.getSurface(), not from the
                // callback argument.
                JNI_SetRenderTarget(previewView.getSurface())
            }

            // Size or format changes keep the current native render target.
            override fun onSurfaceChanged(surfaceOrHolder: Any?) {
            }

            override fun onSurfaceDestroy(surfaceOrHolder: Any?) {
                LogUtil.d(TAG, "onSurfaceDestroy: $surfaceOrHolder")
                // A null target detaches native rendering from the destroyed surface.
                JNI_SetRenderTarget( null)
            }
        }

    /**
     * push status callback
     * @param status push status
     * @param error status error
     */
    @Suppress("unused", "UnusedDeclaration")
    @CalledBy(threadFrom = NATIVE_THREAD)
    private fun onPushStatus(status: Int, error: TPError) {
        // With no listener set, status changes from native code are dropped.
        statusLis?.onPushStatus(status, error)
    }

    /**
     * push event callback.
     * @param eventId event id
     * @param params event Parameters
     */
    @Suppress("unused", "UnusedDeclaration")
    @CalledBy(threadFrom = NATIVE_THREAD)
    private fun onPushEvent(eventId: Int, params: HashMap<String, Any>) {
        eventLis?.onPushEvent(eventId, params)
    }

    /**
     * Push quality callback
     * @param params
     */
    @Suppress("unused", "UnusedDeclaration")
    @CalledBy(threadFrom = NATIVE_THREAD)
    private fun onPushQuality(params: HashMap<String, Any>) {
        qualityLis?.onPushQuality(params)
    }

    /**
     * SDP exchange callback
     * @param offerSdp SDP to be exchanged
     * @return SDP from the listener, or an empty string
     */
    @Suppress("unused", "UnusedDeclaration")
    @CalledBy(threadFrom = NATIVE_THREAD)
    private fun onSdpExchange(offerSdp: String): String {
        // Native code receives an empty string when no listener is set.
        return sdpExchangeLis?.onSdpExchange(offerSdp) ?: ""
    }

    /**
     * Called after the GL context for video frame processing has been created
     */
    @Suppress("unused", "UnusedDeclaration")
    @CalledBy(threadFrom = NATIVE_THREAD)
    private fun onGLContextCreated() {
        videoFrameProcessLis?.onGLContextCreated()
    }

    /**
     * In this callback, you can get and process the texture of the current video frame
     * @param texture original texture
     * @param width texture width
     * @param height texture height
     * @return the processed texture, or the original texture if no listener is set
     */
    @Suppress("unused", "UnusedDeclaration")
    @CalledBy(threadFrom = NATIVE_THREAD)
    private fun onVideoFrameProcess(texture: Long, width: Int, height: Int): Long {
        // Without a listener the input texture is returned unchanged, so native code renders the
        // unprocessed frame. Example: texture 7 with no listener returns 7.
        return videoFrameProcessLis?.onVideoFrameProcess(texture, width, height) ?: texture
    }

    /**
     * Called when the GL context for video frame processing is destroyed
     */
    @Suppress("unused", "UnusedDeclaration")
    @CalledBy(threadFrom = NATIVE_THREAD)
    private fun onGLContextDestory() {
        videoFrameProcessLis?.onGLContextDestory()
    }

    //region jni Methods
    private external fun JNI_InitPusher()
    private external fun JNI_GetVersion(): String
    private external fun JNI_SetSessionInfo(bid: String, cid: String, sid: String)
    private external fun JNI_SetConfig(key: String, content: String)
    private external fun JNI_StartPrepare()
    /**
     * Nullable because onSurfaceDestroy clears the target with null.
     */
    private external fun JNI_SetRenderTarget(surface: Surface?)
    private external fun JNI_StartPreview()
    private external fun JNI_StartPush(url: String)
    private external fun JNI_SetVideoBitrate(bps: Long)
    private external fun JNI_PausePush()
    private external fun JNI_ResumePush()
    private external fun JNI_StopPush()
    private external fun JNI_StopPreview()
    private external fun JNI_Stop()
    private external fun JNI_SwitchCamera()
    private external fun JNI_SwitchEncoder(encoderName: String)
    private external fun JNI_SwitchVideoResolution(width: Int, height: Int)
    private external fun JNI_SendSeiData(msg: ByteArray)
    /**
     * Its result code is returned unchanged by sendCustomFrame.
     */
    private external fun JNI_SendCustomFrame(frame: MediaFrame): Int
    //endregion
}
