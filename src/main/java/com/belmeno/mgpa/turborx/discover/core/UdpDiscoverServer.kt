/*
 * Listens for discovery announcements from other devices over UDP. openSockets must run first: it
 * creates a multicast socket joined to the configured group, a unicast socket bound to the
 * constructor's port, and a send socket. receivePacket then takes one datagram from the unicast
 * socket, decodes it as JSON and hands it to handleDiscoveryMessage. That method reports a
 * provider to DeviceManager only after role, self, key and signature checks pass. The local role
 * is read once at construction, and stop or closeSockets closes all three sockets.
 */
package com.belmeno.mgpa.turborx.discover.core

import com.belmeno.mgpa.toolkit.util.CloserUtil
import com.belmeno.mgpa.turborx.TurboDevice
import com.belmeno.mgpa.turborx.base.DiscoverConfig
import com.belmeno.mgpa.turborx.base.ModuleLogger
import com.belmeno.mgpa.turborx.base.MulticastData
import com.belmeno.mgpa.turborx.base.ScopedExceptionHandler
import com.belmeno.mgpa.turborx.base.TurboRxLog
import com.belmeno.mgpa.turborx.base.UdpSocketCloser
import com.belmeno.mgpa.turborx.base.UdpSocketHolder
import com.belmeno.mgpa.turborx.config.DeviceTypeValue
import com.belmeno.mgpa.turborx.config.MCDataActionValue
import com.belmeno.mgpa.turborx.config.ProtocolValue
import com.belmeno.mgpa.turborx.config.RoleValue
import com.belmeno.mgpa.turborx.device.DeviceManager
import com.belmeno.mgpa.turborx.device.SecurityManager

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.NetworkInterface

import kotlin.collections.fill

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

import org.json.JSONObject

import com.belmeno.mgpa.turborx.config.TurboRxConfig

class UdpDiscoverServer(private val port: Int, private val networkInterface: NetworkInterface?) {

    /**
     * Its tag is also passed to TurboRxLog so both log paths share one module name.
     */
    internal val logger = ModuleLogger("DiscoverServer")

    /**
     * Pairs the multicast socket with the group address it joined; null until openSockets runs.
     */
    internal var multicastChannel: UdpSocketHolder? = null

    /**
     * Opened on an ephemeral port by openSockets; closed by both stop and closeSockets.
     */
    internal var sendSocket: DatagramSocket? = null

    /**
     * The socket receivePacket reads from; while it is null, receivePacket performs no receive.
     */
    private var unicastChannel: UdpSocketCloser? = null

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings; stop cancels the whole
     * scope, after which it accepts no new work.
     */
    internal val scope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO + ScopedExceptionHandler("Tx-UdpServer"))

    /**
     * Shared by every receivePacket call, so calls must not overlap; a datagram longer than 4096
     * bytes is cut to the buffer size by DatagramPacket.
     */
    private val receiveBuffer = ByteArray(4 * 1024)

    /**
     * Set by both stop and closeSockets and never reset here, so an instance is not reopened after
     * either call.
     */
    internal var shutdown = false

    /**
     * This device's own role, overwritten in init; handleDiscoveryMessage compares the sender's
     * role against it.
     */
    private var role = RoleValue.CONSUMER.value

    /**
     * Only stop changes this flag, always to false.
     */
    internal var running = false

    /**
     * Performs at most one blocking receive per call, so the caller must loop. Any Throwable,
     * including a JSON parse error or the socket error raised when stop closes the socket
     * mid-receive, is logged and swallowed, so one bad packet does not end the loop.
     */
    internal fun receivePacket() {
        try {
            receiveBuffer.fill(0)
            val receivePacket = DatagramPacket(receiveBuffer, receiveBuffer.size)
            unicastChannel?.socket?.receive(receivePacket)
            // Decodes only the received length with the platform default charset, e.g. a 120-byte
            // datagram yields the first 120 bytes and ignores the rest of the buffer.
            val json = String(receivePacket.data, 0, receivePacket.length)
            val address = receivePacket.address
            handleDiscoveryMessage(json, address)
        } catch (t: Throwable) {
            logger.logThrowable("start listen local net device exception! ${t.message}", null)
        }
    }

    /**
     * Any socket or join failure propagates to the caller, and sockets opened before the failure
     * stay assigned to their fields so stop or closeSockets can still close them.
     */
    internal fun openSockets() {
        TurboRxLog.logInfo(logger.tag, "start to listen local net device by unicast!")
        // 多播相关信息配置
        UdpSocketHolder().also {
            multicastChannel = it
            val multicastIPv4 = DiscoverConfig.multicastGroup
            val multicastPort = DiscoverConfig.port
            val multicastAddress = InetAddress.getByName(multicastIPv4)
            // the result of the multicast check is not acted on
            if (multicastAddress.isMulticastAddress) {

            }
            it.socket = MulticastSocket(multicastPort).apply {
                reuseAddress = true
                broadcast = true
                // Announcements leave on the interface that joins the group (the Wi-Fi one).
                this@UdpDiscoverServer.networkInterface?.let { nic -> setNetworkInterface(nic) }
            }
            it.address = InetSocketAddress(
                InetAddress.getByName(multicastIPv4),
                multicastPort
            )
        }
        // Joins on the given interface; when networkInterface is null, the socket's default
        // interface is used.
        multicastChannel?.let { channel ->
            (channel.socket as? MulticastSocket)?.joinGroup(channel.address, networkInterface)
        }

        UdpSocketCloser().also {
            unicastChannel = it
            // Created unbound because SO_REUSEADDR only takes effect if it is set before bind.
            it.socket = DatagramSocket(null).apply {
                reuseAddress = true
            }
            // Binds to the wildcard address, so datagrams arrive on any local interface at this
            // port.
            it.socket?.bind(InetSocketAddress(port))
        }
        sendSocket = DatagramSocket().apply {
            // The 50 ms timeout applies only to receives on this socket, not to the unicast
            // listener.
            soTimeout = 50
            reuseAddress = true
        }
    }

    /**
     * Missing fields fall back to defaults, e.g. an absent port becomes 0 and an absent
     * fingerprint becomes an empty string. Malformed JSON throws, and receivePacket's catch
     * handles it.
     */
    private fun handleDiscoveryMessage(json: String, address: InetAddress) {
        val jsonObject = JSONObject(json)
        val role = jsonObject.optInt("role", RoleValue.CONSUMER.value)
        val nickName = jsonObject.optString("nickName", "")
        val versionName = jsonObject.optString("versionName", "")
        val versionCode = jsonObject.optInt("versionCode", 0)
        val deviceModel = jsonObject.optString("deviceModel", "")
        val deviceType = jsonObject.optInt("deviceType", DeviceTypeValue.UNKNOWN.value)
        val fingerprint = jsonObject.optString("fingerprint")
        val protocol = jsonObject.optInt("protocol", ProtocolValue.HTTPS.value)
        val port = jsonObject.optInt("port", 0)
        val download = jsonObject.optBoolean("download", false)
        val dataAction = jsonObject.optInt("dataAction", MCDataActionValue.DISCOVER.value)
        val secKey = jsonObject.optString("secKey", "")
        val secData = jsonObject.optString("secData", "")
        val multicastData = MulticastData(
            role,
            nickName,
            versionName,
            versionCode,
            deviceModel,
            deviceType,
            fingerprint,
            protocol,
            port,
            download,
            dataAction,
            secKey,
            secData
        )

        // Only provider and consumer roles are handled; a message with any other role value is
        // dropped silently.
        when {
            role == RoleValue.PROVIDER.value -> {
                // Providers ignore one another; only a non-provider reports providers it hears.
                if (this.role == RoleValue.PROVIDER.value) return
                val selfFingerprint = DeviceManager.localFingerprint
                if (fingerprint == selfFingerprint) {
                    logger.logThrowable("ignore self multicast data!", null)
                    return
                }
                // An unsigned announcement is rejected before the signature check runs.
                if (secKey.isEmpty() || secData.isEmpty()) {
                    logger.logThrowable("ignore invalid multicast data!", null)
                    return
                }
                logger.logLazy({
                    "receive provider data from ${address.hostAddress}, self role: ${this.role}, data: $multicastData"
                })
                if (!SecurityManager.checkSignature(multicastData)) {
                    logger.logThrowable("checkSignature failed!", null)
                    return
                }
                val hostAddress = address.hostAddress
                val sign = DeviceManager.selfSign
                // The sign that reaches onFoundDevice is the entry in verifiedSigns for this
                // fingerprint, or an empty string when there is none.
                DeviceManager.onFoundDevice(TurboDevice().apply {
                    this.hostAddress = hostAddress
                    this.nickName = nickName
                    this.fingerprint = fingerprint
                    this.deviceType = deviceType
                    this.protocol = protocol
                    this.port = port
                    this.versionCode = versionCode
                    this.versionName = versionName
                    this.deviceModel = deviceModel
                    this.download = download
                    this.sign = sign
                    this.sign = SecurityManager.verifiedSigns[fingerprint]?:""
                    this.apiVersion = 1
                })
            }

            // Consumer announcements are only logged, and only when this device is also a
            // consumer; nothing is registered.
            role == RoleValue.CONSUMER.value -> {
                if (this.role == RoleValue.CONSUMER.value) {
                    logger.logLazy({ "receive consumer data" })
                }
            }
        }

    }

    /**
     * Unlike closeSockets, also cancels the scope and clears running, so the instance cannot be
     * reused.
     */
    fun stop() {
        running = false
        scope.cancel()
        shutdown = true
        CloserUtil.close(multicastChannel)
        CloserUtil.close(sendSocket)
        CloserUtil.close(unicastChannel)
    }

    /**
     * Closes the sockets but leaves the scope and running untouched.
     */
    internal fun closeSockets() {
        TurboRxLog.logInfo(logger.tag, "local net listener shutdown now!")
        shutdown = true
        CloserUtil.close(multicastChannel)
        CloserUtil.close(sendSocket)
        CloserUtil.close(unicastChannel)
    }

    /**
     * Runs after the property initializers, so it replaces the consumer default whenever init info
     * supplies a role.
     */
    init {
        val initInfo = TurboRxConfig.turboRxInitInfo
        role = initInfo?.role ?: RoleValue.CONSUMER.value
    }

}
