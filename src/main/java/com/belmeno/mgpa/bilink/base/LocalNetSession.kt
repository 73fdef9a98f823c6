package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.BiLinkInitInfo
import java.util.Locale

/**
 * LocalNet会话标识与本机设备数据.
 */
object LocalNetSession {

    private var sessionKey: String? = null

    private var pendingDevice: LocalNetDevice? = null

    private var deviceData: LocalNetDevice? = null

    private var deviceDataJson: ByteArray = byteArrayOf()

    fun getSessionKey(): String? = sessionKey

    fun getDeviceData(): LocalNetDevice? = deviceData

    fun getDeviceDataJson(): ByteArray = deviceDataJson

    /**
     * clear and setDeviceData are synchronized, so a release cannot clear the data halfway through
     * a set on another thread. The getters take no lock.
     */
    @Synchronized
    fun clear() {
        sessionKey = null
        pendingDevice = null
        deviceData = null
        deviceDataJson = ByteArray(0)
    }

    /**
     *  key = md5(format( nickName | uuid | selfIp | currentTimeMillis ))
     */
    fun createSessionKey(initInfo: BiLinkInitInfo) {
        // The millisecond timestamp gives a new key on each call, even when nickname, uuid and IP
        // are unchanged. Locale.ENGLISH keeps %d in ASCII digits.
        val ip = AppContextProvider.getSelfIp()
        val timestamp = System.currentTimeMillis()
        val msg = String.format(Locale.ENGLISH, "%s|%s|%s|%d",
            initInfo.nickName, initInfo.uuid, ip, timestamp)
        sessionKey = Md5Util.md5(msg)
    }

    /**
     * 暂存 LocalNet 设备数据。
     */
    fun setPendingDevice(deviceData: LocalNetDevice) {
        this.pendingDevice = deviceData
    }

    /**
     * 注册设备数据
     */
    @Synchronized
    fun setDeviceData(deviceData: LocalNetDevice) {
        this.deviceData = deviceData
        // The cached JSON bytes and the self device are both rebuilt from the same value on every
        // call.
        deviceDataJson = this.deviceData?.toJson()!!.toByteArray()
        val device = BiLinkDevice.fromLocalNetDevice(this.deviceData)
        // 沿用原有本机设备的 usedProtocol
        device.usedProtocol = DeviceManager.selfDevice?.usedProtocol ?: -1
        DeviceManager.setSelfDeviceInfo(device)
    }
}
