/*
 * Drives device pairing through the Honor ShareManager as a DeviceController. prepare starts
 * initialization, and the result arrives asynchronously on InitListener: success sets the init
 * flag, registers the self device and runs any queued tasks, while failure fails the request.
 * startDiscovery publishes an info string right away once init has succeeded, and otherwise queues
 * the publish until onSuccess, so prepare must come first for discovery to settle. PublishListener
 * turns connect and disconnect events into DeviceManager updates and DeviceConnectListener calls.
 * Wi‑Fi P2P group creation and removal are passed to the WifiP2pManagerWrapper.
 */
package com.belmeno.mgpa.bilink.connect.honor

import android.os.SystemClock
import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.BiLinkErrorCode
import com.belmeno.mgpa.bilink.base.ActiveRequest
import com.belmeno.mgpa.bilink.base.BiLinkConfig
import com.belmeno.mgpa.bilink.base.UndefinedRequest
import com.belmeno.mgpa.bilink.base.DeviceConnectListener
import com.belmeno.mgpa.bilink.base.DeviceController
import com.belmeno.mgpa.bilink.base.DeviceManager
import com.belmeno.mgpa.bilink.base.ResultCallback
import com.belmeno.mgpa.bilink.base.WifiP2pManagerWrapper
import com.belmeno.mgpa.bilink.base.WifiP2PRequestManager
import com.belmeno.mgpa.bilink.connect.honor.bean.ShareReceiver
import com.belmeno.mgpa.bilink.game.BiLinkGameManager
import com.belmeno.mgpa.bilink.util.BiLinkLog
import com.belmeno.mgpa.toolkit.util.AppUtil
import com.belmeno.mgpa.toolkit.util.DeviceUtil
import java.util.ArrayDeque
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

internal class BKHonorConnectedImpl(
    val mBleWifiP2pConnectMgr: WifiP2pManagerWrapper
) : DeviceController {

    /**
     * Publish tasks that startDiscovery queues while init is pending; processAfterInitTasks runs
     * them first-in, first-out.
     */
    private val mAfterInitTasks: ArrayDeque<Runnable> = ArrayDeque<Runnable>()
    /**
     * Set to true only in InitListener.onSuccess; cleared in release.
     */
    private var mIsInitSuccess: AtomicBoolean = AtomicBoolean(false)
    /**
     * Each prepare creates a new one, which carries the request that the init outcome completes or
     * fails.
     */
    private var mInitListener: InitListener? = null
    /**
     * Created in prepare and passed to both publish and unpublish, so unpublish refers to the
     * listener from the latest prepare; null before any prepare.
     */
    private var mPublishListener: PublishListener? = null
    private var mDeviceConnectListener: DeviceConnectListener? = null

    override fun getConnectedInfo() {
    }

    override fun createGroup(commonRequest: UndefinedRequest) {
        mBleWifiP2pConnectMgr.createGroup(commonRequest)
    }

    /**
     * Looks up the Honor share device by the connected device's uuid and returns quietly if either
     * lookup finds nothing; the request, reason and msg are not used here.
     */
    override fun disconnect(
        commonRequest: UndefinedRequest,
        reason: Int,
        msg: String
    ) {
        runCatching {
            val device = DeviceManager.connectedDevice ?: return
            val shareDevice = DeviceManager.shareDevices[device.uuid] ?: return
            ShareManager.getInstance().disConnectDevice(shareDevice)
        }
    }

    /**
     * The name is manufacturer and model joined by a dash, e.g. "HONOR" and "X1" give "HONOR-X1";
     * protocol 2 and type 2 match what InitListener.onSuccess registers. The result is delivered
     * synchronously.
     */
    override fun getSelfInfo(callback: ResultCallback) {
        val singleName: String =
            DeviceUtil.getProductManufacture() + "-" + DeviceUtil.getProductModel()
        val biLinkDevice = BiLinkDevice()
        biLinkDevice.name = singleName
        biLinkDevice.usedProtocol = 2
        biLinkDevice.supportProtocol.add(2)
        biLinkDevice.uuid = BiLinkGameManager.initInfo?.uuid
        biLinkDevice.type = 2
        callback.onResult(ActiveRequest(biLinkDevice))
    }

    override fun init(wifiP2pRequestManager: WifiP2PRequestManager) {
    }

    /**
     * True from a successful init callback until release.
     */
    fun isValid(): Boolean = mIsInitSuccess.get()

    /**
     * Both listeners are replaced, so unpublish calls afterwards target the new PublishListener.
     */
    override fun prepare(request: UndefinedRequest) {
        runCatching {
            mInitListener = InitListener()
            mPublishListener = PublishListener()

            mInitListener?.request = request

            val initRet = ShareManager.getInstance()
                    .initialize(AppUtil.getAppContext(), mInitListener)
            BiLinkLog.debugf(TAG,
                             "[HonorNearby]|[prepare]: ShareManager initialize result: %s",
                             initRet)
            // A refused bind has already failed the request through InitListener; a missing
            // context has not.
            if (!initRet) {
                request.fail(ERROR_INVALID_PARAMS, "HONOR:")
            }
        }.onFailure {
            BiLinkLog.logException("[HonorNearby]|[prepare]: ShareManager initialize failed, error",
                                   it)
            request.fail(BiLinkErrorCode.ERR_INTERNAL_EXCEPTION, "HONOR:")
        }
    }

    override fun release() {
        // Cleared before unpublishing, so a startDiscovery that follows release queues its task
        // instead of publishing.
        mIsInitSuccess.set(false)
        // Both calls share one runCatching, so if unpublish throws, deinitialize is skipped and
        // the error is swallowed.
        runCatching {
            ShareManager.getInstance().unpublish(mPublishListener)
            ShareManager.getInstance().deinitialize()
        }
    }

    override fun removeGroup(commonRequest: UndefinedRequest) {
        mBleWifiP2pConnectMgr.removeGroup(commonRequest)
    }

    override fun setOnDeviceConnectListener(listener: DeviceConnectListener?) {
        mDeviceConnectListener = listener
    }

    override fun startDiscovery(request: UndefinedRequest, level: Int) {
        runCatching {
            // Publishing waits until the Honor share service has been initialized
            val task = Runnable {
                // With uuid "u1", nickname "nick" and server instance "s", this gives "u1|nick|s";
                // a null initInfo makes the first two fields "null".
                val info = String.format("%s|%s|%s",
                                         BiLinkGameManager.initInfo?.uuid,
                                         BiLinkGameManager.initInfo?.nickName,
                                         BiLinkConfig.getServerInstanceName())
                val code = ShareManager.getInstance().publish(info, mPublishListener)
                // A publish result of 0 completes the request with no device; any other result
                // fails it with that code.
                if (code == 0) {
                    request.complete(ActiveRequest(null))
                } else {
                    request.fail(code, "HONOR:")
                }
                BiLinkLog.debugf(TAG,
                                 "[HonorNearby]|[startDiscovery]: ShareManager publish result: %s",
                                 code)
            }
            if (mIsInitSuccess.get()) {
                task.run()
            } else {
                // The task runs only when a later init succeeds; until then the request stays
                // unsettled.
                mAfterInitTasks.add(task)
            }
        }
    }

    override fun cancelDiscovery(request: UndefinedRequest) {
        runCatching {
            ShareManager.getInstance().unpublish(mPublishListener)
        }
    }

    private fun processAfterInitTasks() {
        // A task that throws ends the loop, and the tasks behind it stay queued for the next
        // successful init.
        runCatching {
            while (mAfterInitTasks.isNotEmpty()) {
                mAfterInitTasks.removeFirst().run()
            }
        }
    }

    private inner class PublishListener : IPublishListener {
        var request: UndefinedRequest? = null
        override fun onConnect(
            code: Int,
            shareDevice: ShareDevice
        ) {
            BiLinkLog.debugf(TAG,
                             "[HonorNearby]|[onConnect]: connect device: %s",
                             shareDevice.formatString())
            // Nothing is updated or reported when the share device does not convert to a
            // BiLinkDevice.
            shareDevice.toBiLinkDevice()?.let { device ->
                device.usedProtocol = 2
                BiLinkLog.debugf(TAG,
                                 "[HonorNearby]|[onConnect]: update connected device: %s",
                                 System.identityHashCode(device))
                DeviceManager.selfDevice?.usedProtocol = 2
                // Records the device with state 3; onDisconnect calls this with state 0.
                DeviceManager.updateConnectedDevice(device, 3)
                request?.complete(ActiveRequest(device))
                mDeviceConnectListener?.onConnected(device)
            }
        }

        override fun onDisconnect(reason: Int) {
            BiLinkLog.debugf(TAG,
                             "[HonorNearby]|[onDisconnect]: disconnect: %d",
                             reason)
            // The wrapper is prepared again whichever way the group removal finishes, through the
            // request listener or the callback.
            mBleWifiP2pConnectMgr.removeGroup(UndefinedRequest()
                                            .setRequestListener { mBleWifiP2pConnectMgr.prepare(UndefinedRequest()) }
                                            .setCallback { _, _ ->
                                                mBleWifiP2pConnectMgr.prepare(
                                                        UndefinedRequest())
                                            })
            DeviceManager.updateConnectedDevice(DeviceManager.connectedDevice,
                                                0)
            request?.fail(reason, "HONOR:")
            mDeviceConnectListener?.onDisconnected(reason, "HONOR:")
        }

        override fun onShareReceive(shareReceiver: ShareReceiver) {
            BiLinkLog.debugf(TAG,
                             "[HonorNearby]|[onShareReceive]: shareReceiver: %s",
                             shareReceiver)
        }

        override fun onStatusChanged(statusCode: Int) {
            BiLinkLog.debugf(TAG,
                             "[HonorNearby]|[onStatusChanged]: publish status changed: %d",
                             statusCode)
            // For status 6001 this blocks the callback thread: it removes the group, waits up to
            // one second for either completion path, and then sleeps for the configured Honor wait
            // time.
            if (statusCode == 6001) {
                // Remove the group, wait at most one second for it, then pause
                val latch = CountDownLatch(1)
                val request = UndefinedRequest()
                        .setRequestListener { latch.countDown() }
                        .setCallback { _, _ -> latch.countDown() }
                removeGroup(request)
                // The await result is ignored, so a timeout continues straight on to the sleep.
                latch.await(1L, TimeUnit.SECONDS)
                Thread.sleep(BiLinkConfig.getHonorWaitTime())
            }
        }

    }

    private inner class InitListener : IInitListener {
        var request: UndefinedRequest? = null

        override fun onFailed(errorCode: Int) {
            BiLinkLog.debugf(TAG,
                             "[HonorNearby]|[Init]: init failed, errorCode: %d",
                             errorCode)
            request?.fail(errorCode, "HONOR:")
        }

        override fun onSuccess() {
            BiLinkLog.debug(TAG, "[HonorNearby]|[Init]: init success")
            // The flag is set before the queue is drained, so a startDiscovery arriving now
            // publishes directly rather than queuing behind the drain.
            mIsInitSuccess.set(true)
            val device = BiLinkDevice()
            device.uuid = BiLinkGameManager.initInfo?.uuid
            device.type = 2
            device.supportProtocol.add(2)
            // The timestamp comes from elapsedRealtimeNanos, which counts from boot and does not
            // move when the wall clock changes.
            device.timestampNanos = SystemClock.elapsedRealtimeNanos()
            DeviceManager.setSelfDeviceInfo(device)
            processAfterInitTasks()
            // The init request completes only after the queued publishes have run.
            request?.complete(ActiveRequest(null))
        }
    }

    companion object {
        const val TAG: String = "[BiLink]|[Connect]"
    }

}
