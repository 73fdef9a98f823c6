/*
 * Runs local-network discovery and connection over UDP between a sender (role 0) and a receiver
 * (role 1). A multicast listener sends this device's JSON to a group on a timed schedule and
 * reports peers of the opposite role. A unicast listener bound to the receive port answers scan
 * messages, sends announcements to lists of addresses and turns status-1 messages into a connected
 * device. connectDevice starts a connection by sending this device's data with status 1 from a
 * short-lived socket to the peer's receive port. The register methods must run before the discover
 * methods, which do nothing while their listener is null; the manager's callback and connecting
 * flag are handed to the unicast listener.
 */
package com.belmeno.mgpa.bilink.connect.localnet.core

import android.text.TextUtils
import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.BiLinkErrorCode
import com.belmeno.mgpa.bilink.base.AbstractLoopThread
import com.belmeno.mgpa.bilink.base.AppContextProvider
import com.belmeno.mgpa.bilink.base.BiLinkConfig
import com.belmeno.mgpa.bilink.base.BiLinkExecutors
import com.belmeno.mgpa.bilink.base.BoundUdpSocket
import com.belmeno.mgpa.bilink.base.DeviceConnectListener
import com.belmeno.mgpa.bilink.base.DeviceManager
import com.belmeno.mgpa.bilink.base.IoUtils
import com.belmeno.mgpa.bilink.base.LocalNetDevice
import com.belmeno.mgpa.bilink.base.LocalNetSession
import com.belmeno.mgpa.bilink.base.MulticastUdpSocket
import com.belmeno.mgpa.bilink.base.NetworkUtils
import com.belmeno.mgpa.bilink.base.ScopedCoroutineExceptionHandler
import com.belmeno.mgpa.bilink.game.BiLinkGameManager
import com.belmeno.mgpa.bilink.util.BiLinkLog
import com.belmeno.mgpa.toolkit.util.CloserUtil
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * description：握手模块（连接、发现）
 */
class LocalNetRequestManager {
    /**
     * Kept here so that a unicast listener created later by registerUnicastListener receives it;
     * setConnectCallback also pushes it to an existing listener, so the two calls can come in
     * either order.
     */
    private var connectCallback: DeviceConnectListener? = null
    private var udpServerListener: UdpServerListener? = null
    private var multicastListener: UdpMulticastListener? = null
    /**
     * The same instance is given to the unicast listener; while it is true, a receiver ignores
     * incoming status-1 connect messages from senders.
     */
    val connecting = AtomicBoolean(false)

    fun setConnectCallback(connectCallback: DeviceConnectListener?) {
        this.connectCallback = connectCallback
        udpServerListener?.setConnectCallback(connectCallback)
    }

    /**
     * Needs registerMulticastListener to have run first, otherwise the safe call does nothing; it
     * launches the listener's timed multicast sends of this device's JSON.
     */
    fun discoverByMulticast() {
        BiLinkLog.info(TAG, "start discover local net device by multicast!")
        val ip = NetworkUtils.getLocalIpAddress(AppContextProvider.getAppContext())
        if (TextUtils.isEmpty(ip)) {
            BiLinkLog.error(TAG, "local net ip is empty!")
            return
        }
        multicastListener?.sendAnnouncement(LocalNetSession.getDeviceDataJson())
    }

    /**
     * ============================组播===========================
     */

    fun registerMulticastListener() {
        BiLinkLog.info(TAG, "start register local net device multicast listener!")
        val localNetIp = NetworkUtils.getLocalIpAddress(AppContextProvider.getAppContext())
        if (TextUtils.isEmpty(localNetIp)) {
            BiLinkLog.error(TAG, "local net ip is empty!")
            return
        }

        val multicastAddress = BiLinkConfig.getLocalnetMulticastAddress()
        val localnetDiscoverServerPort = BiLinkConfig.getLocalnetDiscoverServerPort()
        // The group is joined on the interface whose address equals the local IP; if none matches,
        // no listener is created and multicastListener keeps its previous value.
        val declaredInterface = NetworkUtils.findInterfaceByAddress(localNetIp)
        if (declaredInterface == null) {
            BiLinkLog.error(TAG, "local net interface is empty!")
            return
        }

        multicastListener = UdpMulticastListener(
            multicastAddress, localnetDiscoverServerPort,
            declaredInterface
        ).apply {
            start()
        }
    }

    /**
     * ============================单播===========================
     */

    fun registerUnicastListener() {
        BiLinkLog.info(TAG, "start register local net device unicast listener!")

        val localNetIp = NetworkUtils.getLocalIpAddress(AppContextProvider.getAppContext())
        if (TextUtils.isEmpty(localNetIp)) {
            BiLinkLog.error(TAG, "local net ip is empty!")
            return
        }

        // The callback and the connecting flag are set before start, so the first packet the loop
        // handles already sees them.
        udpServerListener = UdpServerListener(BiLinkConfig.getLocalnetReceivePort()).apply {
            setConnectCallback(connectCallback)
            setConnecting(connecting)
            start()
        }
    }

    /**
     * The callback is cleared last, so after a later register call setConnectCallback must run
     * again for events to reach anyone.
     */
    fun stopAll() {
        stopUnicast()
        stopMulticast()
        connectCallback = null
    }

    fun stopMulticast() {
        multicastListener?.stop()
        multicastListener = null
    }

    fun stopUnicast() {
        // Marking stopped first makes pending announcement sends skip their datagrams; clearing
        // the field turns discoverByUnicast into a no-op until the listener is registered again.
        udpServerListener?.markStopped()
        udpServerListener?.stop()
        udpServerListener = null
    }

    fun stopMulticastSending() {
        // Only sets the flag checked before each timed multicast send, so the running schedule
        // ends early while the listener keeps receiving; the next sendAnnouncement clears the flag
        // again.
        multicastListener?.markStopped()
    }

    fun discoverByUnicast(isFromReceiver: Boolean) {
        BiLinkLog.info(TAG, "start discover local net device by unicast!")
        val localNetIp = NetworkUtils.getLocalIpAddress(AppContextProvider.getAppContext())
        if (TextUtils.isEmpty(localNetIp)) {
            BiLinkLog.error(TAG, "local net ip is empty!")
            return
        }

        // A scan started from the receiver side goes to the queued pending addresses; otherwise
        // the broadcast addresses derived from the local IP are used, and both go to the discover
        // server port.
        if (isFromReceiver) {
            udpServerListener?.sendAnnouncementToQueue(
                LocalNetSession.getDeviceDataJson(),
                NetworkUtils.getPendingQueue()
            )
        } else {
            udpServerListener?.sendAnnouncementToLocalIp(
                LocalNetSession.getDeviceDataJson(),
                localNetIp
            )
        }
    }

    /**
     * ============================连接===========================
     */

    fun connectDevice(device: BiLinkDevice) {
        BiLinkLog.debug(TAG, "start connect local net device! ${device.localAddress}")
        if (TextUtils.isEmpty(NetworkUtils.getLocalIpAddress(AppContextProvider.getAppContext()))) {
            BiLinkLog.error(TAG, "local net ip is empty!")
            connectCallback?.onConnectFailed(device, BiLinkErrorCode.ERR_CONNECT_DEVICE_LOCAL_IP_EMPTY, "local device connect fail!")
            return
        }

        //反注，UDP发，尝试连接接收端（sender ==> receiver）
        BiLinkExecutors.getInstance().getExecutor().execute {
            // 使用随机可用端口进行发送
            DatagramSocket().use { socket ->
                try {
                    // The socket gets a random free port and is closed by use right after the
                    // send; no answer is read on this socket.
                    socket.reuseAddress = true
                    socket.soTimeout = BiLinkConfig.getLocalnetUdpConnectTimeOut()
                    val sendSocketAddress =
                        InetSocketAddress(device.localAddress, BiLinkConfig.getLocalnetReceivePort())

                    val localDevice = LocalNetSession.getDeviceData()
                    // 状态：1 为连接
                    localDevice?.status = 1
                    // Status 1 marks the datagram as a connect request; the peer's unicast
                    // listener accepts it as a connection when this device has role 0 and the peer
                    // role 1, or answers it with a status-1 reply when the roles are the other way
                    // round.
                    val deviceData = localDevice?.toJson()?.toByteArray()
                    if (deviceData != null) {
                        socket.send(DatagramPacket(deviceData, deviceData.size, sendSocketAddress))
                        BiLinkLog.debug(TAG, "localNet connect send over!")
                    } else {
                        BiLinkLog.error(TAG, "local device data is empty!")
                        // Failure callbacks run on the executor thread, not on the caller's
                        // thread.
                        connectCallback?.onConnectFailed(
                            device,
                            BiLinkErrorCode.ERR_CONNECT_DEVICE_LOCAL_SELF_DATA_EMPTY,
                            "local device connect fail!"
                        )
                    }
                } catch (e: Throwable) {
                    BiLinkLog.error(TAG, "localNet connect fail: ${e.message}")
                    connectCallback?.onConnectFailed(device, BiLinkErrorCode.ERR_CONNECT_DEVICE_LOCAL_NET_CONNECT_ERROR, "local device connect fail!")
                }
            }
        }
    }


    /**
     * description:
     * UDP组播监听
     */
    class UdpMulticastListener(host: String, port: Int, netInterface: NetworkInterface) :
        AbstractLoopThread("BiLink-Multicast") {
        /**
         * Each element is a delay in milliseconds before the next send, so intervals 0, 500 and
         * 1000 give sends at about 0, 500 and 1500 ms after sendAnnouncement.
         */
        val sendIntervals = BiLinkConfig.getLocalnetSendTimeIntervals().toList()
        /**
         * The SupervisorJob keeps one failed coroutine from cancelling the others; stop cancels
         * the whole scope.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + ScopedCoroutineExceptionHandler("BiLink-Multicast"))
        private lateinit var announcePacket: DatagramPacket
        // 角色：0 为 sender，1 为 receiver
        private var role = 1
        /**
         * Checked only by the announcement coroutine; it does not end the receive loop.
         */
        private var stopped = false
        var sender: MulticastUdpSocket? = null
            private set
        /**
         * These config defaults are overwritten in init by the constructor arguments.
         */
        private var host = BiLinkConfig.getLocalnetMulticastAddress()
        private var port = BiLinkConfig.getLocalnetDiscoverServerPort()
        private lateinit var netInterface: NetworkInterface

        init {
            this.host = host
            this.port = port
            this.netInterface = netInterface
            // The role is read once at construction and defaults to receiver (1) when no init info
            // or role is available, so a later role change needs a new listener.
            role = BiLinkGameManager.initInfo?.role ?: 1
            announcePacket =
                DatagramPacket(LocalNetSession.getDeviceDataJson(), LocalNetSession.getDeviceDataJson().size)
        }

        override fun onError(e: Throwable) {
            markStopped()
            IoUtils.close(sender)
            sender = null
        }

        override fun setup() {
            // Opens the multicast socket on the given group address and port and joins the group
            // on the interface chosen by the manager; processOnce receives through this same
            // socket.
            sender = MulticastUdpSocket(true)
            sender?.open(host, port)
            sender?.joinGroup(netInterface)
        }

        override fun stop() {
            // Marking stopped makes a running schedule return at its next step, the socket is
            // closed before the loop thread stops, and cancelling the scope ends any delay still
            // waiting.
            markStopped()

            // 释放资源
            IoUtils.close(sender)

            super.stop()

            // 置空变量
            sender = null
            scope.cancel()
        }

        fun markStopped() {
            stopped = true
        }

        /**
         * 停止Runnable，不一定是停止线程
         */
        val isStopped: Boolean
            get() {
                return stopped
            }

        override fun processOnce() {
            try {
                // Per the DatagramPacket contract, bytes beyond the 4096-byte buffer are
                // discarded; parse errors are logged and the loop goes on with the next packet.
                val buf = ByteArray(4096)
                val reqPacket = DatagramPacket(buf, buf.size)
                sender?.receive(reqPacket)
                val result = String(reqPacket.data, 0, reqPacket.length)
                val from = reqPacket.address
                handleMessage(result, from)
            } catch (e: Throwable) {
                e.printStackTrace()
                BiLinkLog.error(
                    TAG,
                    "parse local net device multicast data exception! " + e.message
                )
            }
        }

        @Throws(IOException::class)
        private fun handleMessage(result: String, from: InetAddress) {
            val multicastDevice = LocalNetDevice.fromJson(result)
            // Equal roles are dropped, which also drops this device's own announcements when the
            // group delivers them back; a peer must also share the server instance name.
            if (role == multicastDevice.role) {
                BiLinkLog.debug(TAG, "ignore self role data!")
                return
            }
            if (multicastDevice.serverInstance != BiLinkConfig.getServerInstanceName()) {
                BiLinkLog.debug(
                    TAG,
                    "Multicast ignore no same server instance name! self: ${BiLinkConfig.getServerInstanceName()}, peer: ${multicastDevice.serverInstance}"
                )
                return
            }
            DeviceManager.onDeviceInfoFound(multicastDevice)

            // 在不知晓角色信息的情况下，sender可以直接响应receiver信息
            // 在sender端，sender可以单播告诉receiver，让receiver在不需要频繁组播的情况下也能知道有连接设备
            if (multicastDevice.role == 1 && role == 0) {
                val to = InetSocketAddress(from, BiLinkConfig.getLocalnetReceivePort())
                val datagramPacket =
                    DatagramPacket(LocalNetSession.getDeviceDataJson(), LocalNetSession.getDeviceDataJson().size, to)
                sender?.socket?.send(datagramPacket)
            }
        }

        /**
         * Clears the stop flag, then launches a coroutine that walks sendIntervals; the flag is
         * checked after each delay, so markStopped takes effect at the next scheduled send. Each
         * call starts an independent schedule, so two calls interleave their sends, and a failed
         * send is logged while the schedule continues.
         */
        fun sendAnnouncement(deviceData: ByteArray) {
            stopped = false

            scope.launch {
                // 多广播实现
                for (i in sendIntervals) {

                    delay(i.toLong())

                    try {
                        if (isStopped) {
                            return@launch
                        }

                        sender?.send(deviceData)
                    } catch (e: Exception) {
                        BiLinkLog.error(TAG, "Multicast Fail!")
                    }
                }
            }
        }
    }


    /**
     * Unicast side of the handshake: it receives on the bound port and replies from that same
     * socket, while announcements go out through a separate unbound socket.
     */
    internal class UdpServerListener(port: Int) : AbstractLoopThread("BiLink-Unicast") {


        /**
         * Used only by launchAnnouncement for sending announcements.
         */
        var socket: DatagramSocket? = null
            private set
        private var connectCallback: DeviceConnectListener? = null
        /**
         * Bound to port in setup; incoming packets and sendReply both go through it, so replies
         * leave from the receive port.
         */
        private var sender: BoundUdpSocket? = null
        private var port: Int
        /**
         * Must be set before a sender's status-1 message arrives, since handleConnectResult
         * dereferences it with !!; a throw there is caught by processOnce.
         */
        private var connecting: AtomicBoolean? = null
        // 角色：0 为 sender，1 为 receiver
        private var role = 1
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + ScopedCoroutineExceptionHandler("BiLink-Unicast"))

        private var stopped = false
        fun setConnectCallback(connectCallback: DeviceConnectListener?) {
            this.connectCallback = connectCallback
        }

        init {
            this.port = port
            role = BiLinkGameManager.initInfo?.role ?: 1
        }

        override fun setup() {
            sender = BoundUdpSocket()
            sender?.bind(port)
            socket = DatagramSocket().apply {
                soTimeout = 50
                reuseAddress = true
            }
        }

        /**
         * Marking stopped first lets announcement children still queued return without sending,
         * the bound socket is closed before the loop thread stops, and scope.cancel ends the
         * launchAnnouncement coroutines.
         */
        override fun stop() {
            markStopped()

            // 释放资源
            IoUtils.close(sender)

            super.stop()

            // 置空变量
            sender = null
            scope.cancel()
        }

        fun markStopped() {
            stopped = true
        }

        /**
         * 停止Runnable，不一定是停止线程
         */
        val isStopped: Boolean
            get() {
                return stopped
            }

        fun setConnecting(connecting: AtomicBoolean?) {
            this.connecting = connecting
        }

        /**
         * One receive per loop pass; malformed or filtered packets are logged or dropped without
         * ending the loop.
         */
        override fun processOnce() {
            try {
                val buf = ByteArray(4096)
                val reqPacket = DatagramPacket(buf, buf.size)
                sender?.socket?.receive(reqPacket)
                val result = String(reqPacket.data, 0, reqPacket.length)
                val peerHost = reqPacket.address
                handlePacket(result, peerHost)
            } catch (e: Throwable) {
                BiLinkLog.error(TAG, "start listen local net device exception! " + e.message)
                e.printStackTrace()
            }
        }

        override fun onError(e: Throwable) {
            BiLinkLog.error(TAG, "local net listener end!")
            markStopped()
            IoUtils.close(sender)
            CloserUtil.close(socket)
            socket = null
            sender = null
        }

        /**
         * Routing goes by the peer's role: a receiver's message (1) is a scan or connect request
         * for a sender, and a sender's message (0) is a discovery or connect result for a
         * receiver; other roles are dropped.
         */
        private fun handlePacket(result: String, peerHost: InetAddress) {
            val peerDevice = LocalNetDevice.fromJson(result)
            if (peerDevice.serverInstance != BiLinkConfig.getServerInstanceName()) {
                BiLinkLog.debug(
                    TAG,
                    "Unicast ignore no same server instance name! self: ${BiLinkConfig.getServerInstanceName()}, peer: ${peerDevice.serverInstance}"
                )
                return
            }
            when (peerDevice.role) {
                1 -> handleScanRequest(peerDevice, peerHost)

                0 -> handleConnectResult(peerDevice, peerHost)

                else -> return
            }
        }

        //连接，反注，UDP接收（sender ==> receiver）
        //区分接收到的对端设备是发现还是连接
        private fun handleConnectResult(peerDevice: LocalNetDevice, peerHost: InetAddress) {
            // 如果sender端收到sender数据，忽略
            if (role == 0) {
                BiLinkLog.debug(TAG, "sender should not answer to sender!")
                return
            }

            // 状态：0 为发现，1 为连接
            when (peerDevice.status) {
                // Status 1 from a sender is a connect request: unless the shared connecting flag
                // is set, the peer becomes the pending and connected device with protocol 3 and
                // the callback fires, and no reply datagram is sent.
                1 -> {
                    if (connecting!!.get()) {
                        BiLinkLog.info(TAG, "receive peerDevice, but ignore connect!!")
                        return
                    }

                    BiLinkDevice.fromLocalNetDevice(peerDevice).apply {
                        usedProtocol = 3
                        LocalNetSession.setPendingDevice(peerDevice)
                        DeviceManager.updateConnectedDevice(
                            this,
                            3
                        )
                        connectCallback?.onConnected(this)
                        BiLinkLog.debugf(
                            TAG,
                            "device connect success to %s",
                            peerHost.hostAddress
                        )
                    }
                }
                // Status 0 only records the sender as found; other status values match no branch
                // and are ignored.
                0 -> {
                    DeviceManager.onDeviceInfoFound(peerDevice)
                    BiLinkLog.debug(TAG, "local net device found success! device: ${peerDevice.address}")
                }
            }
        }

        //发现，回复UDP单播（receiver ==>sender/receiver）
        //区分接收到的对端设备是发现还是连接
        private fun handleScanRequest(peerDevice: LocalNetDevice, peerHost: InetAddress) {
            // sender若接收到了标识为receiver的设备，处理重发逻辑
            // receiver不处理SCAN信息
            if (role == 1) {
                // A receiver never answers another receiver, so only a sender goes on.
                return
            }

            // 状态：0 为发现，1 为连接
            when (peerDevice.status) {
                // A scan (status 0) is answered with this device's session JSON sent to the peer's
                // address at this listener's own port; the peer is reported as found only if that
                // send did not throw.
                0 -> {
                    BiLinkLog.debugf(
                        TAG,
                        "[parseDataFromReceiver]: receive SCAN Data %d To: %s success!",
                        peerDevice.status,
                        peerHost.hostAddress
                    )

                    if (sendReply(LocalNetSession.getDeviceDataJson(), peerHost)) {
                        BiLinkLog.debugf(
                            TAG,
                            "SendListener Send %d To: %s:%d success!",
                            peerDevice.status,
                            peerHost.hostAddress,
                            BiLinkConfig.getLocalnetDiscoverServerPort()
                        )
                        DeviceManager.onDeviceInfoFound(peerDevice)
                    }
                }
                else -> {
                    // Only status 1 is handled; any other non-zero status returns without action.
                    if (peerDevice.status == 1) {
                        val connectDevice = BiLinkDevice.fromLocalNetDevice(peerDevice)
                        val device = DeviceManager.connectedDevice
                        if (device != null) {
                            // An existing connection to a different address blocks the request,
                            // while a repeated request from the already connected address is
                            // answered again, so the handshake can be retried.
                            if (device.localAddress != connectDevice.localAddress) {
                                BiLinkLog.debugf(
                                    TAG,
                                    "Ignore! Already exit connection: %s",
                                    device.localAddress
                                )
                                return
                            }
                        }
                        // The reply carries status 1, set on the object returned by
                        // LocalNetDevice.copyOf, to confirm the connection.
                        val copy = LocalNetDevice.copyOf(LocalNetSession.getDeviceData())
                        copy.status = 1
                        val deviceData = copy.toJson().toByteArray()
                        // The device counts as connected once the confirmation was sent without an
                        // exception; UDP gives no proof that it arrived.
                        if (sendReply(deviceData, peerHost)) {
                            BiLinkLog.debugf(
                                TAG,
                                "SendListener Send %d To: %s:%d success!",
                                peerDevice.status,
                                peerHost.hostAddress,
                                BiLinkConfig.getLocalnetDiscoverServerPort()
                            )
                            connectDevice.usedProtocol = 3
                            LocalNetSession.setPendingDevice(peerDevice)
                            DeviceManager.updateConnectedDevice(
                                connectDevice,
                                3
                            )
                            connectCallback?.onConnected(connectDevice)
                            BiLinkLog.debugf(
                                TAG,
                                "local net device connected & response success! device: %s",
                                peerDevice.address
                            )
                        }
                    }
                    return
                }
            }
        }

        /**
         * Returns false instead of throwing, so callers skip their state updates on failure; the
         * destination port is this listener's own port, so the peer must listen on the same
         * receive port.
         */
        private fun sendReply(connectData: ByteArray, peerHost: InetAddress?): Boolean {
            try {
                val to = InetSocketAddress(peerHost, port)
                val dp = DatagramPacket(
                    connectData, connectData.size,
                    to
                )
                sender?.send(dp)
                return true
            } catch (e: Exception) {
                BiLinkLog.error(
                    TAG,
                    "answer data to peer device exception: " + e.message
                )
                return false
            }
        }

        /**
         * Resets the stop flag and targets every broadcast address that NetworkUtils derives from
         * localIp.
         */
        fun sendAnnouncementToLocalIp(deviceData: ByteArray, localIp: String) {
            stopped = false

            val addresses = ConcurrentLinkedQueue(NetworkUtils.getBroadcastAddresses(localIp))
            launchAnnouncement(addresses, deviceData)
        }

        fun sendAnnouncementToQueue(
            deviceData: ByteArray,
            ipGroup: ConcurrentLinkedQueue<String>
        ) {
            stopped = false

            // Copies the queue because launchAnnouncement drains its argument with poll, so the
            // caller's pending queue keeps its entries.
            launchAnnouncement(ConcurrentLinkedQueue(ipGroup), deviceData)
        }

        private fun launchAnnouncement(
            addresses: ConcurrentLinkedQueue<String>,
            deviceData: ByteArray
        ) {
            scope.launch {
                // At most 25 sends run at once: a permit is taken before each child launch and
                // returned in finally. With 60 addresses the first 25 launch at once, then the
                // loop sleeps 100 ms at a time until finished children free permits.
                val allowSendNum = AtomicInteger(25)

                val serverPort = BiLinkConfig.getLocalnetDiscoverServerPort()

                //以下代码没阻塞调用线程
                while (addresses.isNotEmpty()) {
                    if (allowSendNum.get() <= 0) {
                        delay(100)
                        continue
                    }

                    // A null poll just re-tests the loop condition.
                    val address = addresses.poll() ?: continue

                    allowSendNum.decrementAndGet()

                    launch {
                        try {
                            // Checked per child, so after stop or markStopped the remaining
                            // addresses are still taken from the queue but no datagram is sent for
                            // them.
                            if (!isActive || isStopped) {
                                return@launch
                            }

                            // InetAddress.getByName may resolve a host name; a failure lands in
                            // the catch and is logged at debug level with the address.
                            val dp = DatagramPacket(
                                deviceData,
                                deviceData.size,
                                InetAddress.getByName(address),
                                serverPort
                            )

                            // Sent from the unbound socket to the discover server port, not
                            // through the bound receive socket; after onError the socket is null
                            // and the safe call skips the send.
                            socket?.send(dp)
                        } catch (e: Exception) {
                            BiLinkLog.debugf(
                                TAG,
                                "connect local net device failed! device: %s",
                                address
                            )
                        } finally {
                            allowSendNum.incrementAndGet()
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "LocalNet"
    }
}
