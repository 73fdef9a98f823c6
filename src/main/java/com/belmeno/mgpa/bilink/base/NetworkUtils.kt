/*
 * Network helpers for the LocalNet link: Wi-Fi IP lookup, finding an interface by address, listing
 * the addresses of a /24 range, and Wi-Fi network callback registration. The unicast and multicast
 * checks allow discovery only when both the config and the game's init info enable it. The object
 * also holds a shared concurrent string queue that callers fetch and fill themselves.
 */
package com.belmeno.mgpa.bilink.base

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import com.belmeno.mgpa.bilink.game.BiLinkGameManager
import java.net.NetworkInterface
import java.util.Collections
import java.util.concurrent.ConcurrentLinkedQueue

object NetworkUtils {

    private val pendingQueue = ConcurrentLinkedQueue<String>()

    /**
     * 获取本机局域网 IP 地址
     */
    fun getLocalIpAddress(context: Context): String {
        return try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            val ipAddress = wifiInfo.ipAddress
            // A zero address and any exception both yield an empty string, so callers must check
            // for empty.
            if (ipAddress == 0) "" else intToIp(ipAddress)
        } catch (e: Exception) {
            ""
        }
    }

    fun findInterfaceByAddress(ipAddress: String): NetworkInterface? {
        return try {
            // Returns the first interface that has an address whose text equals ipAddress exactly;
            // no match or any error gives null.
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return null
            for (netInterface in Collections.list(interfaces)) {
                val addresses = netInterface.inetAddresses
                for (address in Collections.list(addresses)) {
                    val hostAddress = address.hostAddress
                    if (hostAddress == ipAddress) {
                        return netInterface
                    }
                }
            }
            null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 获取请求队列
     */
    fun getPendingQueue(): ConcurrentLinkedQueue<String> = pendingQueue

    // Little-endian int from WifiInfo to dotted IPv4 string
    private fun intToIp(i: Int): String {
        // The low byte comes first: 0x0101A8C0 gives 192.168.1.1.
        return "${i and 0xff}.${i shr 8 and 0xff}.${i shr 16 and 0xff}.${i shr 24 and 0xff}"
    }

    /**
     * 获取同网段内其他IP地址集合
     */
    fun getBroadcastAddresses(networkInterface: String): List<String> {
        val segs = networkInterface.split(".")
        val head = segs.take(3).joinToString(".")
        return (1..255).map { "$head.$it" }
            .filter { it != networkInterface }
    }

    fun isUnicastEnabled(): Boolean {
        val initInfo = BiLinkGameManager.initInfo
        // Both the config switch and initInfo must allow it; before initInfo is set this returns
        // false.
        return BiLinkConfig.isEnableLocalnetUnicast()
                && initInfo != null
                && initInfo.enableLocalNetUnicast
    }

    fun isMulticastEnabled(): Boolean {
        val initInfo = BiLinkGameManager.initInfo
        return BiLinkConfig.isEnableLocalnetMulticast()
                && initInfo != null
                && initInfo.enableLocalNetMulticast
    }

    fun registerNetworkCallback(context: Context, callback: ConnectivityManager.NetworkCallback) {
        val builder = NetworkRequest.Builder()
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        val request: NetworkRequest = builder.build()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        cm?.registerNetworkCallback(request, callback)
    }

    fun unregisterNetworkCallback(context: Context, callback: ConnectivityManager.NetworkCallback) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        cm?.unregisterNetworkCallback(callback)
    }
}
