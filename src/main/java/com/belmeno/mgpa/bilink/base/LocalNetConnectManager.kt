/*
 * Drives device discovery and connection through one of two connectors, chosen by honorMode: a
 * DeviceController in honor mode and a BiLinkConnector otherwise, both built on one shared
 * LocalNetRequestManager. Most calls forward to whichever connector exists. They do nothing before
 * initConnector, or when the local-net feature flag is off and the factory returns null. The
 * instance listens on the EventBus from construction. On lifecycle events it writes the current
 * core stage into the session's device data and announces it by multicast. release unregisters it
 * and stops all requests and connectors.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.connect.localnet.core.LocalNetRequestManager
import com.belmeno.mgpa.bilink.state.BiLinkEvent
import com.belmeno.mgpa.bilink.util.BiLinkLog

class LocalNetConnectManager(
        private val honorMode: Boolean
) : EventListener {

    private val tag = "[BiLink]|[Connect]"
    private var biLinkConnector: BiLinkConnector? = null
    private var deviceController: DeviceController? = null
    private val localNetRequestManager = LocalNetRequestManager()
    private var deviceConnectListener: DeviceConnectListener? = null
    private var discovering = false

    init {
        // Registers on creation, so every instance receives onStateChanged from then until release.
        EventBus.getInstance().register(this)
    }

    /**
     * Only one of the two connectors can be set, since honorMode never changes; with neither set,
     * the callback is not passed on.
     */
    fun getSelfInfo(callback: ResultCallback) {
        biLinkConnector?.getSelfInfo(callback)
        deviceController?.getSelfInfo(callback)
    }

    fun setLocalNetEnabled(
        enabled: Boolean
    ) {
        // Sets only the request manager's connecting flag and leaves the connectors untouched.
        localNetRequestManager.connecting.set(enabled)
    }

    /**
     * Call this before the forwarding methods, which otherwise reach no connector. Call
     * setOnDeviceConnectListener afterwards, since it only reaches a connector that already
     * exists.
     */
    fun initConnector() {
        if (honorMode) {
            deviceController = createWifiP2pConnector()
            deviceController?.setOnDeviceConnectListener(deviceConnectListener)
        } else {
            biLinkConnector = createLocalNetConnector()
            biLinkConnector?.setOnDeviceConnectListener(deviceConnectListener)
        }
    }

    /**
     * A throw in any step is logged and skips every step after it, such as stopping requests or
     * releasing the connectors.
     */
    fun release() {
        try {
            EventBus.getInstance().unregister(this)
            setDiscovering(false)
            localNetRequestManager.stopAll()
            deviceController?.release()
            biLinkConnector?.release()
            discovering = false
        } catch (e: Exception) {
            BiLinkLog.error(tag, "[LocalNet]|[release]: ${e.message}")
        }
    }

    fun prepare(commonRequest: UndefinedRequest) {
        biLinkConnector?.prepare(commonRequest)
        deviceController?.prepare(commonRequest)
    }

    fun startDiscovery(request: UndefinedRequest, mode: Int) {
        deviceController?.startDiscovery(request, mode)
        biLinkConnector?.startDiscovery(request, mode)
    }

    private fun createLocalNetConnector(): BiLinkConnector? {
        // The flag is read once, at creation; changing it later neither creates nor removes a
        // connector.
        if (FeatureFlags.INSTANCE.isLocalNetEnabled()) {
            BiLinkLog.debug(tag, "[LocalNet][generateConnected]: allowLocalNet")
            return LocalNetBiLinkConnector(localNetRequestManager)
        }
        return null
    }

    @Synchronized
    fun setDiscovering(
            discovering: Boolean
    ) {
        this.discovering = discovering
    }

    /**
     * Cancels discovery on whichever connector exists and clears the discovering flag.
     */
    fun cancelDiscovery(request: UndefinedRequest) {
        deviceController?.cancelDiscovery(request)
        biLinkConnector?.cancelDiscovery(request)
        discovering = false
    }

    /**
     * Returns false when there is no self device, always in honor mode, and when the target lacks
     * protocol 3 or the connector is not a valid LocalNetBiLinkConnector. For example, a target
     * with protocols 0 and 3 and a valid connector gets usedProtocol 3, is handed to connect, and
     * true is returned. selfSupport is only logged.
     */
    fun connect(
            targetDevice: BiLinkDevice,
            request: UndefinedRequest
    ): Boolean {
        val selfDevice = DeviceManager.selfDevice ?: return false
        if (!honorMode) {
            val targetSupport = targetDevice.supportProtocol
            val selfSupport = selfDevice.supportProtocol

            BiLinkLog.debugf(tag,
                    "[LocalNet][connect]: targetSupport: %s selfSupport: %s",
                    targetSupport,
                    selfSupport
            )
            if (targetSupport.contains(3) && (biLinkConnector is LocalNetBiLinkConnector) && (biLinkConnector as LocalNetBiLinkConnector).isValid()) {
                BiLinkLog.debug(tag, "[LocalNet][connect]: USE LocalNet CONNECTOR!")
                targetDevice.usedProtocol = 3
                biLinkConnector?.connect(targetDevice, request)
                return true
            }
        }
        return false
    }

    fun setOnDeviceConnectListener(listener: DeviceConnectListener?) {
        deviceController?.setOnDeviceConnectListener(listener)
        biLinkConnector?.setOnDeviceConnectListener(listener)
    }

    /**
     * Only the non-honor connector takes this listener, so in honor mode the call has no effect.
     */
    fun setOnDevicesListener(listener: OnDevicesListener?) {
        biLinkConnector?.setOnDevicesListener(listener)
    }

    private fun createWifiP2pConnector(): DeviceController? {
        if (FeatureFlags.INSTANCE.isLocalNetEnabled()) {
            BiLinkLog.debug(tag, "[LocalNet][generateConnected]: allowLocalNet")
            return LocalNetConnector(localNetRequestManager)
        }

        return null
    }

    /**
     * Only the listed events act, and any other event is ignored. Without session device data
     * nothing happens; otherwise its stage is refreshed from BiLinkCore, stored back, and sent by
     * multicast discovery.
     */
    override fun onEvent(state: BiLinkEventInfo) {
        when (val event = state.event) {
            BiLinkEvent.STOP_DISCOVERY, BiLinkEvent.START_DISCOVERY,
            BiLinkEvent.START_CONNECT, BiLinkEvent.CONNECT_SUCCESS,
            BiLinkEvent.DISCONNECT, BiLinkEvent.START_TRANSFER,
            BiLinkEvent.END_TRANSFER, BiLinkEvent.IDLE,
            BiLinkEvent.FINAL_END -> {
                val sessionData = LocalNetSession.getDeviceData()
                if (sessionData != null) {
                    sessionData.stage = BiLinkCore.getInstance().stage.stage
                    LocalNetSession.setDeviceData(sessionData)
                    localNetRequestManager.discoverByMulticast()
                }
            }
            else -> {
            }
        }
    }
}
