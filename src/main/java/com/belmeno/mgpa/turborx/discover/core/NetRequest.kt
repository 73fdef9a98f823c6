/*
 * Announces this device on the local network and listens for replies, so devices can find each
 * other. start opens the sockets of a UdpDiscoverServer, sends one multicast right away, then
 * loops on receivePacket until the server stops. sendMulticastAnnouncement repeats that multicast
 * on a delay schedule, and sendUnicastAnnouncement sends the same bytes straight to each queued
 * IP. Both send methods run in the server's scope and do nothing until start has set listener.
 */
package com.belmeno.mgpa.turborx.discover.core

import com.belmeno.mgpa.turborx.base.DiscoverConfig
import com.belmeno.mgpa.turborx.base.TurboRxLog
import com.belmeno.mgpa.turborx.device.DeviceManager
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * NetRequest 负责发送多播及单播公告，实现设备发现的主动探测。
 */
class NetRequest {

    /**
     * The server shared by every method here; it is set only by start and kept while it is still
     * running.
     */
    @JvmField
    var listener: UdpDiscoverServer? = null

    /**
     * 发送多播公告，使用预设的延迟策略逐次发送。
     */
    fun sendMulticastAnnouncement() {
        val server = listener ?: return
        val deviceData = DeviceManager.multicastBytes
        // Clears any earlier stop request so that this new round of announcements can run.
        server.shutdown = false
        server.scope.launch {
            // Each delay is counted from the previous send, not from the start of the schedule.
            DiscoverConfig.retryIntervals.forEach { interval ->
                try {
                    if (!isActive || server.shutdown) {
                        server.logger.logLazy { "Multicast announcement cancelled" }
                        return@launch
                    }
                    delay(interval.toLong())
                    // Checks again after the wait, so a stop that comes during the delay prevents
                    // the send.
                    if (!isActive || server.shutdown) {
                        server.logger.logLazy { "Multicast announcement cancelled during delay" }
                        return@launch
                    }
                    server.multicastChannel?.let { channel ->
                        val socket = channel.socket
                        socket!!.send(DatagramPacket(deviceData, deviceData.size, channel.address))
                    }
                    server.logger.logLazy { "Multicast announcement sent: ${String(deviceData)}" }
                } catch (e: Exception) {
                    // A failed send only skips this step; the loop goes on to the next interval.
                    server.logger.logThrowable("Multicast Fail!", null)
                }
            }
        }
    }

    /**
     * 启动指定网络接口的单播监听与初始多播。
     */
    fun start(networkInterface: NetworkInterface?) {
        // A listener that still runs (Wi-Fi came back) keeps its sockets and loop.
        listener?.takeIf { it.running }?.let { return }
        // Stored before the loop starts so the send methods can reach its sockets.
        val server = UdpDiscoverServer(DiscoverConfig.port, networkInterface).also {
            listener = it
        }
        TurboRxLog.logInfo(
            server.logger.tag,
            "start register local net device unicast listener! ${server.running}"
        );

        server.running = true
        server.scope.launch {
            try {
                // Sockets are opened inside the coroutine, before the first multicast and the
                // receive loop.
                server.openSockets()
                try {
                    server.multicastChannel?.let { channel ->
                        val deviceData = DeviceManager.multicastBytes
                        channel.socket!!.send(DatagramPacket(deviceData, deviceData.size, channel.address))
                    }
                } catch (e: Exception) {
                    server.logger.logThrowable("Multicast Fail when startup!", null)
                }

                while (isActive && server.running) {
                    server.receivePacket()
                }
            } catch (e: CancellationException) {
                TurboRxLog.logInfo(server.logger.tag,"cancel discovery!")
            } catch (e: Exception) {
                server.logger.logThrowable("listen turborx device exception! ${e.message}", e)
            } finally {
                // Runs on every exit, including cancellation, so a later start finds running false
                // and builds a new server.
                server.running = false
                server.closeSockets()
            }
        }
    }

    /**
     * 批量对给定的 IP 地址发起单播公告。
     */
    fun sendUnicastAnnouncement(ipAddressQueue: ConcurrentLinkedQueue<String>) {
        val server = listener ?: return
        val deviceData = DeviceManager.multicastBytes
        server.shutdown = false
        server.scope.launch {
            TurboRxLog.logInfo(server.logger.tag,"start discover local net device by unicast!")
            // Caps in-flight sends at 25: each child takes one slot before sending, and its
            // finally block returns it.
            val allowSendNum = AtomicInteger(25)
            val port = DiscoverConfig.port
            // Drains the queue; while no slot is free it waits 100 ms and checks again.
            while (ipAddressQueue.isNotEmpty()) {
                if (allowSendNum.get() <= 0) {
                    delay(100)
                    continue
                }
                // poll can return null if another consumer empties the queue first; continue goes
                // back to the isNotEmpty check.
                val ipAddress = ipAddressQueue.poll() ?: continue;
                launch {
                    try {
                        if (!isActive || server.shutdown) return@launch
                        allowSendNum.decrementAndGet()
                        val datagramPacket = DatagramPacket(
                            deviceData,
                            deviceData.size,
                            InetAddress.getByName(ipAddress),
                            port
                        )
                        // If sendSocket is null, no packet is sent and no error is logged.
                        server.sendSocket?.send(datagramPacket)
                    } catch (e: Exception) {
                        // A failure for one address is logged and does not stop the sends to the
                        // others.
                        server.logger.logLazy { "connect local net device failed! device: $ipAddress" }
                    } finally {
                        allowSendNum.incrementAndGet()
                    }
                }
            }
        }
    }
}
