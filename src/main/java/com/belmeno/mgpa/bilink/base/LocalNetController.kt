/*
 * Base controller for local-network links that ties a system network callback to a
 * LocalNetRequestManager. prepare registers the callback; when a network becomes available with an
 * IP differing from the one stored in LocalNetSession, unicast and multicast are stopped, the self
 * device record is rebuilt, listeners are registered again, and the controller turns valid. onLost
 * and release clear the valid flag. getSelfInfo answers at once from the session or parks its
 * callback until updateSelfInfo stores the device.
 */
package com.belmeno.mgpa.bilink.base

import android.net.ConnectivityManager
import android.net.Network
import android.text.TextUtils
import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.connect.localnet.core.LocalNetRequestManager
import com.belmeno.mgpa.bilink.game.BiLinkGameManager
import com.belmeno.mgpa.bilink.util.BiLinkLog
import java.util.concurrent.atomic.AtomicBoolean

abstract class LocalNetController(protected val requestManager: LocalNetRequestManager) : BiLinkConnector, DeviceController {

    /**
     * Gates multicast discovery; set from the network callback thread and read by startDiscovery,
     * hence atomic.
     */
    private val valid = AtomicBoolean(false)
    /**
     * Time of the last multicast discovery actually sent, used to throttle startDiscovery.
     */
    private var lastRefreshTime = 0L
    /**
     * Holds one pending caller, guarded by synchronized(this); a second getSelfInfo before the
     * device exists replaces the first.
     */
    private var selfInfoCallback: ResultCallback? = null
    private val networkCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            BiLinkLog.info(TAG, "[networkCallback][onAvailable] $network")
            try {
                val localIp = NetworkUtils.getLocalIpAddress(AppContextProvider.getAppContext())
                var oldIp = LocalNetSession.getDeviceData()?.address
                // A missing stored address is treated as empty, so the first network after start
                // always counts as a change.
                if (oldIp == null) {
                    oldIp = ""
                }
                // Example: stored "" and new IP present stops both channels and re-registers; the
                // same IP on a reconnect restarts nothing and only sets valid.
                if (oldIp != localIp) {
                    requestManager.stopMulticast()
                    requestManager.stopUnicast()
                }
                // Also runs when nothing was stored yet even if the new IP is equal, e.g. both
                // empty, in which case the stop calls above were skipped.
                if (oldIp.isEmpty() || oldIp != localIp) {
                    updateSelfInfo()
                    requestManager.registerMulticastListener()
                    requestManager.registerUnicastListener()
                }
                // Reached only if no step above threw; an exception leaves valid unchanged.
                valid.set(true)
            } catch (t: Throwable) {
                BiLinkLog.logException("networkCallback onAvailable error.", t)
            }
        }

        override fun onLost(network: Network) {
            BiLinkLog.info(TAG, "[networkCallback][onLost] $network")
            valid.set(false)
        }
    }

    /**
     * Only multicast sending is stopped; the request completes at once with a null result.
     */
    override fun cancelDiscovery(commonRequest: UndefinedRequest) {
        commonRequest.start()
        requestManager.stopMulticastSending()
        commonRequest.complete(ActiveRequest(null))
    }

    override fun connect(biLinkDevice: BiLinkDevice, commonRequest: UndefinedRequest) {
    }

    override fun createGroup(commonRequest: UndefinedRequest) {

    }

    override fun getConnectedInfo() {

    }

    override fun getSelfInfo(callback: ResultCallback) {
        // Shares the lock with updateSelfInfo so a callback can't be parked just after the device
        // is stored and then never be answered.
        val deviceData = synchronized(this) {
            LocalNetSession.getDeviceData().also { if (it == null) selfInfoCallback = callback }
        }
        if (deviceData != null) {
            callback.onResult(ActiveRequest(BiLinkDevice.fromLocalNetDevice(deviceData)))
        }
    }

    override fun isValid(): Boolean {
        return valid.get()
    }

    /**
     * Completes right after registering; validity comes later from onAvailable.
     */
    override fun prepare(request: UndefinedRequest) {
        request.start()
        NetworkUtils.registerNetworkCallback(AppContextProvider.getAppContext(), networkCallback)
        request.complete(ActiveRequest(null))
    }

    abstract fun onRelease()

    /**
     * Clearing valid first stops startDiscovery from multicasting while the subclass tears down.
     */
    override fun release() {
        valid.set(false)
        onRelease()
        NetworkUtils.unregisterNetworkCallback(AppContextProvider.getAppContext(), networkCallback)
    }

    override fun removeGroup(commonRequest: UndefinedRequest) {

    }

    override fun setOnDeviceConnectListener(listener: DeviceConnectListener?) {
        requestManager.setConnectCallback(listener)
    }

    override fun setOnDevicesListener(listener: OnDevicesListener?) {
        DeviceManager.setDevicesListener(listener)
    }

    override fun startDiscovery(commonRequest: UndefinedRequest, mode: Int) {
        commonRequest.start()
        val curTime = System.currentTimeMillis()
        // Throttled: with a gap of 3000 ms, last send at 1000 and now 3500, 2500 is not above the
        // gap and nothing is sent, yet the request still completes normally.
        if (NetworkUtils.isMulticastEnabled() && curTime - lastRefreshTime > BiLinkConfig.getLocalnetMulticastGapTime() && valid.get()) {
            requestManager.discoverByMulticast()
            lastRefreshTime = curTime
        }
        commonRequest.complete(ActiveRequest(null))
    }

    private fun updateSelfInfo() {

        // Without init info nothing is refreshed and any parked callback keeps waiting.
        val initInfo = BiLinkGameManager.initInfo ?: return
        LocalNetSession.createSessionKey(initInfo)
        val localIp = NetworkUtils.getLocalIpAddress(AppContextProvider.getAppContext())
        //更新广播目标
        NetworkUtils.getPendingQueue().clear()
        // Broadcast targets are replaced even when the IP turns out empty below.
        NetworkUtils.getPendingQueue().addAll(NetworkUtils.getBroadcastAddresses(localIp))

        // No IP means no device is stored and a parked getSelfInfo callback stays pending.
        if (TextUtils.isEmpty(localIp)) {
            return
        }
        val localNetDevice = LocalNetDevice.fromInitInfo(initInfo, localIp, BiLinkConfig.getLocalnetDiscoverServerPort())
        val callback = synchronized(this) {
            LocalNetSession.setDeviceData(localNetDevice)
            // Take-and-clear under the lock so each parked callback is answered once, outside the
            // lock.
            selfInfoCallback.also { selfInfoCallback = null }
        }
        if (callback != null) {
            callback.onResult(ActiveRequest(BiLinkDevice.fromLocalNetDevice(localNetDevice)))
        }
    }

    companion object {
        private const val TAG = "[BiLink]|[LocalNet]"
    }
}
