/*
 * Adapts the Honor share service to the BiLinkConnector interface. prepare initializes
 * ShareManager and registers listeners, and the service's callbacks become DeviceManager updates
 * and the completion or failure of the pending UndefinedRequest. startDiscovery runs at once if
 * init has already succeeded; otherwise its task is queued and run by InitListener.onSuccess.
 * connect looks up the ShareDevice discovered for a uuid and hands it to ShareManager. The outcome
 * arrives in ConnectListener, which records the connected device and notifies the
 * DeviceConnectListener. Init state lives in mIsInitSuccess, which is set on init success and
 * cleared by release.
 */
package com.belmeno.mgpa.bilink.connect.honor

import android.os.Build
import android.os.SystemClock

import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.BiLinkErrorCode
import com.belmeno.mgpa.bilink.base.ActiveRequest
import com.belmeno.mgpa.bilink.base.WifiP2PRequestManager
import com.belmeno.mgpa.bilink.base.BiLinkConnector
import com.belmeno.mgpa.bilink.base.DeviceConnectListener
import com.belmeno.mgpa.bilink.base.DeviceManager
import com.belmeno.mgpa.bilink.base.OnDevicesListener
import com.belmeno.mgpa.bilink.base.ResultCallback
import com.belmeno.mgpa.bilink.base.UndefinedRequest
import com.belmeno.mgpa.bilink.game.BiLinkGameManager
import com.belmeno.mgpa.bilink.util.BiLinkLog
import com.belmeno.mgpa.toolkit.util.AppUtil
import com.belmeno.mgpa.toolkit.util.DeviceUtil

import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicBoolean

class BKHonorConnectorImpl : BiLinkConnector {
    companion object {
        const val TAG = "[BiLink]|[Connect]"
    }

    private var mDeviceConnectListener: DeviceConnectListener? = null
    private var mDiscoverListener: DiscoverListener? = null
    private var mHonorConnectListener: ConnectListener? = null
    private var mHonorInitListener: InitListener? = null
    /**
     * Read by isValid and startDiscovery, set only by InitListener.onSuccess, and cleared by
     * release.
     */
    private var mIsInitSuccess = AtomicBoolean(false)

    // Tasks queued until the Honor share service reports a successful init
    private val mAfterInitTasks = ArrayDeque<Runnable>()
    /**
     * Runs the queued tasks in FIFO order while holding the queue lock, so startDiscovery cannot
     * add or run a task during the drain. Each task is removed before it runs. If a task throws,
     * runCatching ends the loop and the tasks behind it stay queued until the next drain.
     */
    private fun processAfterInitTasks() {
        synchronized(mAfterInitTasks) {
            runCatching {
                while (mAfterInitTasks.isNotEmpty()) {
                    mAfterInitTasks.removeFirst().run()
                }
            }
        }
    }

    private inner class InitListener : IInitListener{
        override fun onSuccess() {
            BiLinkLog.debugf(TAG, "[HonorNearby]|[prepare]: init success")
            // The flag is set before the drain below. A startDiscovery that takes the lock after
            // the drain therefore runs its task directly instead of queueing one that no later
            // drain would pick up.
            mIsInitSuccess.set(true)
            // This self info carries the uuid and a boot-relative timestamp but no name, unlike
            // the device that getSelfInfo returns.
            val selfInfo = BiLinkDevice()
            selfInfo.uuid = BiLinkGameManager.initInfo?.uuid
            selfInfo.type = 2
            selfInfo.supportProtocol.add(2)
            selfInfo.timestampNanos = SystemClock.elapsedRealtimeNanos()
            DeviceManager.setSelfDeviceInfo(selfInfo)
            processAfterInitTasks()
            // The prepare request completes only after any queued discovery tasks have run.
            request?.complete( ActiveRequest(null))
        }

        override fun onFailed(errorCode: Int) {
            BiLinkLog.debugf(TAG, "[HonorNearby]|[prepare]:  init failed, errorCode: %d", errorCode)
            request?.fail(errorCode, TAG_HONOR)
        }

        /**
         * Set by prepare before ShareManager.initialize is called, so both callbacks can find the
         * request they must resolve.
         */
        var request: UndefinedRequest? = null
    }

    private inner class DiscoverListener : IDiscoverListener {
        override fun onStatusChanged(status: Int) {
            BiLinkLog.debugf(TAG, "[HonorNearby]|[onStatusChanged]: discover status: %d", status)
        }

        override fun onDeviceFound(device: ShareDevice?) {
            BiLinkLog.debugf(TAG, "[HonorNearby]|[onDeviceFound]: discover device: %s", device)
            DeviceManager.addShareDevice(device)
        }

        /**
         * Routed to addShareDevice just like onDeviceFound, so a changed device is handled the
         * same way as a newly found one.
         */
        override fun onDeviceChanged(device: ShareDevice?) {
            BiLinkLog.debugf(TAG, "[HonorNearby]|[onDeviceFound]: discover device: %s", device)
            DeviceManager.addShareDevice(device)
        }

        override fun onDeviceLost(device: ShareDevice?) {
            BiLinkLog.debugf(TAG, "[HonorNearby]|[onDeviceLost]: discover device lost: %s", device)
            DeviceManager.removeShareDevice(device)
        }

    }

    /**
     * prepare creates one instance that serves every connect. Each connect call overwrites its
     * request field, so callbacks resolve the most recent request.
     */
    inner class ConnectListener : IConnectListener {
        override fun onConnect(code: Int, device: ShareDevice?) {
            // Success needs a success code and a device that converts.
            BiLinkLog.debugf(TAG, "[HonorNearby]|[onConnect]: code: %d, device: %s", code, device.formatString())
            val connectedDevice = device.toBiLinkDevice()
            // A failure code, a null device or a different server instance name fails the request.
            if (code == HONOR_CODE_SUCCESS && connectedDevice != null) {
                connectedDevice.usedProtocol = 2
                // A successful connection is stored with status 3, and onDisconnect later writes
                // status 0 for DeviceManager.connectedDevice.
                DeviceManager.updateConnectedDevice(connectedDevice, 3)
                request?.complete(ActiveRequest(connectedDevice))
                mDeviceConnectListener?.onConnected(connectedDevice)
            } else {
                request?.fail(code, TAG_HONOR)
            }
        }

        override fun onDisconnect(code: Int) {
            BiLinkLog.debugf(TAG, "[HonorNearby]|[onDisconnect]: disconnect device: %d", code)
            // Whatever DeviceManager currently holds as the connected device gets status 0. Then
            // the stored request is failed, and the listener is told the disconnect code.
            DeviceManager.updateConnectedDevice(
                DeviceManager.connectedDevice, 0
            )
            request?.fail(code, TAG_HONOR)
            mDeviceConnectListener?.onDisconnected(code, TAG_HONOR)
        }

        var request: UndefinedRequest? = null
    }

    override fun getConnectedInfo() {
    }

    override fun init(wifiP2pRequestManager: WifiP2PRequestManager) {
    }

    /**
     * Answers synchronously and does not need init. The name is manufacturer-model, so
     * manufacturer HONOR and model X give HONOR-X. The uuid comes from BiLinkGameManager.initInfo
     * and is null when that is unset.
     */
    override fun getSelfInfo(callback: ResultCallback) {
        val productName = DeviceUtil.getProductManufacture() + "-" + DeviceUtil.getProductModel()
        val device = BiLinkDevice()
        device.name = productName
        device.usedProtocol = 2
        device.supportProtocol.add(2)
        val initInfo = BiLinkGameManager.initInfo
        device.uuid = initInfo?.uuid
        device.type = 2
        callback.onResult(ActiveRequest(device))
    }

    /**
     * Each call creates fresh init, connect and discover listeners. connect, startDiscovery and
     * cancelDiscovery use whichever listeners were created last.
     */
    override fun prepare(request: UndefinedRequest) {
        runCatching {
            val initListener = InitListener()
            initListener.request = request
            mHonorInitListener = initListener
            mHonorConnectListener = ConnectListener()
            mDiscoverListener = DiscoverListener()
            val initRet = ShareManager.getInstance().initialize(AppUtil.getAppContext(), mHonorInitListener)
            BiLinkLog.debugf(TAG, "[HonorNearby]|[prepare]: ShareManager initialize result: %d", initRet)
            // A refused bind has already failed the request through the listener; a missing
            // context has not.
            if (!initRet) {
                request.fail(ERROR_INVALID_PARAMS, TAG_HONOR)
            }
        }.onFailure {
            // Any exception thrown by initialize or by the listener setup fails the request with
            // ERR_INTERNAL_EXCEPTION and does not propagate.
            BiLinkLog.logException("[HonorNearby]|[prepare]: ShareManager initialize failed, error", it)
            request.fail(BiLinkErrorCode.ERR_INTERNAL_EXCEPTION, TAG_HONOR)
        }

    }

    /**
     * scanLevel is not read, and discovery announces Build.MODEL. Either way the task runs under
     * the mAfterInitTasks lock and resolves the request from the synchronous discover result.
     */
    override fun startDiscovery(request: UndefinedRequest, scanLevel: Int) {
        runCatching {
            val task = Runnable {
                val discoverResult = ShareManager.getInstance().discover(Build.MODEL, mDiscoverListener)
                if (discoverResult == HONOR_CODE_SUCCESS) {
                    request.complete(ActiveRequest(null))
                } else {
                    request.fail(discoverResult, TAG_HONOR)
                }
                BiLinkLog.debugf(TAG, "[HonorNearby]|[startDiscovery]: ShareManager discover result: %s", discoverResult)
            }
            synchronized(mAfterInitTasks) {
                if (mIsInitSuccess.get()) {
                    task.run()
                } else {
                    mAfterInitTasks.add(task)
                }
            }
        }
    }

    override fun cancelDiscovery(request: UndefinedRequest) {
        runCatching {
            ShareManager.getInstance().undiscover(mDiscoverListener)
        }
    }

    override fun isValid() = mIsInitSuccess.get()

    override fun connect(biLinkDevice: BiLinkDevice, request: UndefinedRequest) {
        runCatching {
            // A uuid with no discovered ShareDevice fails at once, like a refused connect below.
            val shareDevice = DeviceManager.shareDevices[biLinkDevice.uuid] ?: run {
                request.fail(BiLinkErrorCode.ERR_CONNECT_DEVICE_IS_NULL, TAG_HONOR)
                mDeviceConnectListener?.onConnectFailed(biLinkDevice, BiLinkErrorCode.ERR_CONNECT_DEVICE_IS_NULL, TAG_HONOR)
                return
            }
            // From here on, the shared ConnectListener reports onConnect and onDisconnect to this
            // request.
            mHonorConnectListener?.request = request
            val connectRet = ShareManager.getInstance().connectDevice(
               shareDevice,
               3,
               20000,
                mHonorConnectListener)
            // Only an immediate failure is reported here, to the device listener and the
            // request. Success arrives via ConnectListener.onConnect.
            if (connectRet != HONOR_CODE_SUCCESS) {
                request.fail(connectRet, TAG_HONOR)
                mDeviceConnectListener?.onConnectFailed(biLinkDevice, connectRet, TAG_HONOR)
            }
            BiLinkLog.debugf(TAG, "[HonorNearby]|[connectDevice]: connect ret: %d", connectRet)
        }

    }

    override fun disconnect(request: UndefinedRequest, reason: Int, msg: String) {
        runCatching {
            // With no connected device the method returns without contacting ShareManager.
            // Otherwise the ShareDevice is looked up by the connected device's uuid.
            val connectedDevice = DeviceManager.connectedDevice ?: return
            val disconnectDevice = DeviceManager.shareDevices[connectedDevice.uuid]
            ShareManager.getInstance().disConnectDevice(disconnectDevice)
        }
    }

    override fun release() {
        // The flag is cleared even if deinitialize throws. isValid then reports false, and later
        // startDiscovery calls queue their tasks until the next init success.
        runCatching { ShareManager.getInstance().deinitialize() }
        mIsInitSuccess.set(false)
    }

    override fun setOnDeviceConnectListener(listener: DeviceConnectListener?) {
        mDeviceConnectListener = listener
    }

    override fun setOnDevicesListener(listener: OnDevicesListener?) {
        runCatching { DeviceManager.setDevicesListener(listener) }
    }
}
