/*
 * Builds this device's discovery identity from its Wi-Fi IPv4 address, stores it in DeviceManager
 * and drives UDP announcements through the given NetRequest. sendDiscoverPacket has to run first:
 * it resolves the address, stores the local device and the encrypted multicast packet, starts the
 * request manager on the matching network interface, publishes a start event and makes the first
 * scheduleRequests call. After that, scheduleRequests can be called repeatedly, for example by a
 * heartbeat loop. It sends each kind of announcement only when that kind's own interval has passed
 * since it was last sent, tracked by two timestamp fields.
 */
package com.belmeno.mgpa.turborx.discover

import android.content.Context
import android.net.wifi.WifiManager
import com.belmeno.mgpa.turborx.TurboDevice
import com.belmeno.mgpa.turborx.base.DiscoverConfig
import com.belmeno.mgpa.turborx.base.DiscoverStartEvent
import com.belmeno.mgpa.turborx.base.LogFileManager
import com.belmeno.mgpa.turborx.base.ModuleLogger
import com.belmeno.mgpa.turborx.base.MulticastData
import com.belmeno.mgpa.turborx.base.NetworkChangeCallback
import com.belmeno.mgpa.turborx.config.MCDataActionValue
import com.belmeno.mgpa.turborx.config.ProtocolValue
import com.belmeno.mgpa.turborx.device.DeviceManager
import com.belmeno.mgpa.turborx.discover.core.NetRequest
import com.belmeno.mgpa.turborx.state.EventPublisher
import com.belmeno.mgpa.turborx.util.CryptoUtil
import org.json.JSONObject
import com.belmeno.mgpa.turborx.config.TurboRxConfig
import java.net.NetworkInterface
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

internal class LocalNetScanner(val requestManager: NetRequest) {

    val logger = ModuleLogger("Scanner")
    /**
     * Starts at 0, so the first call to scheduleRequests passes the interval check.
     * lastUnicastTime works the same way.
     */
    private var lastMulticastTime: Long = 0
    private var lastUnicastTime: Long = 0
    val scanning = AtomicBoolean(false)


    /**
     * Built around this scanner; TurboRxNetManager.stopDiscover unregisters it through
     * NetworkCallbackRegistry.
     */
    val networkCallback = NetworkChangeCallback(this)

    fun scheduleRequests() {
        // Nothing is sent until DeviceManager holds a non-blank networkInterface, the same value
        // that sendDiscoverPacket uses as the local hostAddress.
        if (DeviceManager.networkInterface.isNullOrBlank()) {
            logger.logThrowable("selfAddress is empty", null)
            return
        }

        DeviceManager.networkInterface ?: return
        // Both checks measure against this one timestamp.
        val currentTime = System.currentTimeMillis()

        // 组播请求控制（按配置间隔发送）
        if (TurboRxConfig.turboRxInitInfo?.enableUdpMulticast ?: false &&
            currentTime - lastMulticastTime > DiscoverConfig.startTimeoutMs) {
            // A null init info counts as disabled. As an example, with a startTimeoutMs of 3000
            // and the last send at t=10000, a call at t=12000 skips and a call at t=13001 sends.
            requestManager.sendMulticastAnnouncement()
            lastMulticastTime = currentTime
        }

        // 单播请求控制
        if (TurboRxConfig.turboRxInitInfo?.enableUdpUnicast ?: false
            &&DeviceManager.cache.devices.isEmpty() &&
            currentTime - lastUnicastTime > DiscoverConfig.connectTimeoutMs) {
            // Unicast goes to the pending addresses only while the device cache is empty, so it
            // stops once any device is cached. It is also limited to one send per
            // connectTimeoutMs.
            requestManager.sendUnicastAnnouncement(DeviceManager.pendingAddresses);
            lastUnicastTime = currentTime
        }

    }

    /**
     * Throws if LogFileManager.context, aesKey or aesIv is null. Each call rebuilds the local
     * device and packet from current config.
     */
    fun sendDiscoverPacket() {

        // 获取本机ip地址
        val context = LogFileManager.context!!
        val wifiIP = try {
            context.applicationContext.getSystemService(Context.WIFI_SERVICE)
                .let { it as WifiManager }
                .connectionInfo.ipAddress.let {
                    if (it == 0) "" else "${it and 0xff}.${it shr 8 and 0xff}.${it shr 16 and 0xff}.${it shr 24 and 0xff}"
                }
        } catch (e: Exception) {
            ""
        }
        // A failed or missing Wi-Fi lookup ends up here, so discovery starts nothing: no request
        // manager, no start event and no announcements.
        if (wifiIP.isBlank()) {
            logger.logThrowable("local net ip is empty!", null)
            return
        }
        DeviceManager.updateNetworkInterface(wifiIP)

        // 构建本设备信息
        val selfDevice = TurboDevice().apply {
            role = TurboRxConfig.turboRxInitInfo?.role
            hostAddress = DeviceManager.networkInterface
            fingerprint = DeviceManager.localFingerprint
            port = DiscoverConfig.port
            nickName = TurboRxConfig.turboRxInitInfo?.nickName
            versionName = "1.0.1"
            versionCode = 101
            deviceModel = TurboRxConfig.deviceModel
            deviceType = TurboRxConfig.mobileDeviceType
            protocol = ProtocolValue.HTTPS.value
            download = false
        }
        // Stored first because the MulticastData below reads its fields back from
        // DeviceManager.localDevice.
        DeviceManager.localDevice = selfDevice

        // 多播加密
        val multiCastKey: String = DeviceManager.aesKey!!
        val multiCastIv: String = DeviceManager.aesIv!!
        // The inner JSON is encrypted with aesKey and aesIv and sent as secData, while the outer
        // MulticastData fields stay readable. Missing optional values become "", so every key is
        // still present.
        val multicastDataJson = JSONObject().apply {
            put("serverPort", DiscoverConfig.port)
            put("programVersion", TurboRxConfig.turboRxInitInfo?.currentProgramVersion ?: "")
            put("sourceVersion", TurboRxConfig.turboRxInitInfo?.currentSourceVersion ?: "")
            put("pkg", TurboRxConfig.packageName)
            put("fingerprint", DeviceManager.localFingerprint ?: "")
            put("uuid", TurboRxConfig.uuid)
            put("sign", DeviceManager.selfSign)
        }.toString()

        val data = MulticastData(
            dataAction = MCDataActionValue.DISCOVER.value,
            secKey = DeviceManager.expectedSecKey,
            role = DeviceManager.localDevice.role,
            nickName = DeviceManager.localDevice.nickName,
            versionCode = DeviceManager.localDevice.versionCode,
            versionName = DeviceManager.localDevice.versionName,
            deviceModel = DeviceManager.localDevice.deviceModel,
            deviceType = DeviceManager.localDevice.deviceType,
            fingerprint = DeviceManager.localDevice.fingerprint,
            protocol = DeviceManager.localDevice.protocol,
            port = DiscoverConfig.port,
            download = DeviceManager.localDevice.download,
            secData = CryptoUtil.aesEncryptString(multicastDataJson,multiCastKey,multiCastIv)

        )
        DeviceManager.setMulticastData(data)
        logger.logLazy { "self info: ${selfDevice}" +
                " , mcdata: ${data.toJson()}" }
        // 启动请求管理器
        if (TurboRxConfig.turboRxInitInfo?.enableUdpMulticast ?: false)
        {
            // Binds the request manager to the interface whose addresses include wifiIP. This is
            // null if no interface matches or if enumeration throws, and null is passed directly
            // when multicast is off.
            requestManager.start(try {
                NetworkInterface.getNetworkInterfaces()?.iterator()?.asSequence()?.find { nic ->
                    Collections.list(nic.inetAddresses).any { it.hostAddress == wifiIP }
                }
            } catch (e: Exception) {
                null
            })
        } else {
            requestManager.start(null)
        }

        // Published on every call, whatever the current discovery state.
        EventPublisher.publishEvent(DiscoverStartEvent())
        // 安排请求
        scheduleRequests()
    }
}
