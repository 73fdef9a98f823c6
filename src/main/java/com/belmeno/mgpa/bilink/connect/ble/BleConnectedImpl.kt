/*
 * Implements the device controller by delegating most operations to a WifiP2pConnectedImpl while
 * also using BLE. prepare starts BLE advertising and registers this object as the server's message
 * listener, and a received BleCommand.one message triggers a Wi-Fi P2P prepare and discovery. init
 * must run first, because it creates the delegate and every delegated call is skipped while that
 * is null. startDiscovery records the request that the message-driven prepare later completes or
 * fails.
 */
package com.belmeno.mgpa.bilink.connect.ble

import com.belmeno.mgpa.bilink.base.WifiP2PRequestManager
import com.belmeno.mgpa.bilink.base.BiLinkMessage
import com.belmeno.mgpa.bilink.base.BleCommand
import com.belmeno.mgpa.bilink.base.DeviceController
import com.belmeno.mgpa.bilink.base.BiLinkMessageListener
import com.belmeno.mgpa.bilink.base.DeviceConnectListener
import com.belmeno.mgpa.bilink.base.ResultCallback
import com.belmeno.mgpa.bilink.base.UndefinedRequest
import com.belmeno.mgpa.bilink.base.WifiP2pConnectedImpl
import com.belmeno.mgpa.bilink.util.BiLinkLog

class BleConnectedImpl : DeviceController, BiLinkMessageListener {

    private val tag = "[BiLink]|[BLE]"
    /**
     * Created by init and null before it.
     */
    private var connector: WifiP2pConnectedImpl? = null
    /**
     * Set by startDiscovery; completed or failed through the request built in onMessage.
     */
    private var pendingRequest: UndefinedRequest? = null
    /**
     * Created on first use by prepare, cancelDiscovery or release.
     */
    private val bleServer: BleServer by lazy { BleServer() }

    // region override interfaces

    override fun cancelDiscovery(commonRequest: UndefinedRequest) {
        connector?.cancelDiscovery(commonRequest)
        // Stops advertising whether or not the delegate exists.
        bleServer.stopAdvertising()
    }

    override fun createGroup(commonRequest: UndefinedRequest) {
        connector?.createGroup(commonRequest)
    }

    override fun disconnect(commonRequest: UndefinedRequest, code: Int, msg: String) {
        connector?.disconnect(commonRequest, code, msg)
    }

    override fun getConnectedInfo() {
        connector?.getConnectedInfo()
    }

    override fun getSelfInfo(callback: ResultCallback) {
        connector?.getSelfInfo(callback)
    }

    override fun init(wifiManager: WifiP2PRequestManager) {
        connector = WifiP2pConnectedImpl()
        connector?.init(wifiManager)
    }

    override fun prepare(request: UndefinedRequest) {

        // Registered before advertising starts, so that messages from clients reach onMessage.
        bleServer.addGattListener(this)

        bleServer.startAdvertising({
            BiLinkLog.debug(tag, "[BleConnectedImpl]: BLE advertise success.")
            // When the server is ready, the request is completed with null. Otherwise the delegate
            // prepares it, which can be a second prepare for the same request, since prepare also
            // calls it right after startAdvertising.
            if (!bleServer.isReady) {
                connector?.prepare(request)
            } else {
                request.complete(null)
            }
        }, { code, reason ->
            BiLinkLog.debug(tag, "[BleConnectedImpl]: BLE advertise fail: ${code}.")
            connector?.prepare(request)
        })
        // Called right after startAdvertising, without waiting for either callback.
        connector?.prepare(request)
    }

    override fun release() {
        connector?.release()
        // Resets the BLE server, creating it first if it was never used.
        bleServer.reset()
    }

    override fun removeGroup(commonRequest: UndefinedRequest) {
        connector?.removeGroup(commonRequest)
    }

    override fun setOnDeviceConnectListener(listener: DeviceConnectListener?) {
        connector?.setOnDeviceConnectListener(listener)
    }

    override fun startDiscovery(commonRequest: UndefinedRequest, mode: Int) {
        pendingRequest = commonRequest
        // Only mode 0 is forwarded; any other mode just records the request.
        if (mode == 0) {
            connector?.startDiscovery(commonRequest, 0)
        }
    }

    override fun onMessage(msg: BiLinkMessage) {
        BiLinkLog.debug(tag, "[BleConnectedImpl]: onMessageReceive: $msg")
        // Messages with any other command are only logged.
        if (msg.command == BleCommand.one) {
            if (connector != null) {
                // A fresh request whose result or failure is passed on to pendingRequest; nothing
                // is passed on if startDiscovery never stored one.
                val request = UndefinedRequest()
                    .setRequestListener {
                        pendingRequest?.complete(it)
                    }
                    .setCallback { code, reason ->
                        BiLinkLog.error(tag, "[BleConnectedImpl]: [onMessageReceive]: $code")
                        pendingRequest?.fail(code, "")
                    }

                connector?.prepare(
                    request
                )
            }
            // Uses a fresh request whose outcome is not observed; does nothing while connector is
            // null.
            connector?.startDiscovery(UndefinedRequest(), 0)
        }
    }


}
