/*
 * Reports the device's network type and whether it is connected, using ConnectivityManager, and
 * keeps both results in public fields. It also formats IPv4 addresses. NetWorkStatus fills
 * CURRENT_NET and CURRENT_NET_AVAILABLE on its first successful run. After that, both it and
 * isNetworkAvailable return the cached values without asking the system again, so a new state is
 * seen only if a caller sets CURRENT_NET back to -1.
 */
package com.tencent.tv.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.tencent.common.log.tga.TLog
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Enumeration

object NetUtils {

    private const val TAG = "NetUtils"
    /**
     * -1 means not yet determined. Any other value is one of the three constants below and stops
     * further lookups.
     */
    var CURRENT_NET = -1
    /**
     * Only ever set to true here, and only when the active network is CONNECTED.
     */
    var CURRENT_NET_AVAILABLE = false
    const val MOBILE_NET = 0x01
    const val WIFI_NET = 0x02
    const val NO_NET = 0x03

    fun intToIp(i: Int): String {
        return "" + (i and 0xFF) + "." + (i shr 8 and 0xFF) + "." + (i shr 16 and 0xFF) + "." + ((i shr 24) and 0xFF)
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. Returns
     * "IpIsNull" when none is found or the lookup throws.
     */
    fun getLocalIPAddress(): String {
        try {
            val enumeration_networkInterface: Enumeration<*>? = NetworkInterface.getNetworkInterfaces()
            var enumeration_inetAddress: Enumeration<*>
            var nextElement_inetAddress: InetAddress?
            while (enumeration_networkInterface != null && enumeration_networkInterface.hasMoreElements()) {
                val nextElement_networkInterface = enumeration_networkInterface.nextElement() as NetworkInterface
                enumeration_inetAddress = nextElement_networkInterface.inetAddresses
                while (enumeration_inetAddress.hasMoreElements()) {
                    nextElement_inetAddress = enumeration_inetAddress.nextElement() as InetAddress

                    if (!nextElement_inetAddress.isLoopbackAddress && nextElement_inetAddress is Inet4Address) {
                        return nextElement_inetAddress.hostAddress.toString()
                    }
                }
            }
        } catch (e: Exception) {
            TLog.e(TAG, "getLocalIPAddress 失败", e)
        }

        return "IpIsNull"
    }


    fun NetWorkStatus(context: Context?): Int {
        if (CURRENT_NET != -1) {
            return CURRENT_NET
        }

        if (context != null) {
            try {
                val mConnectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val info: NetworkInfo? = mConnectivity.activeNetworkInfo
                if (info != null) {
                    if (info.state == NetworkInfo.State.CONNECTED) {
                        CURRENT_NET_AVAILABLE = true
                    }

                    if (info.type == ConnectivityManager.TYPE_MOBILE) { //mobile:0
                        CURRENT_NET = MOBILE_NET
                    } else if (info.type == ConnectivityManager.TYPE_WIFI) { //wifi:1
                        CURRENT_NET = WIFI_NET
                    } else {
                        // Any other transport type, such as ethernet, is reported as NO_NET.
                        CURRENT_NET = NO_NET
                    }
                } else {
                    CURRENT_NET = NO_NET
                }
            } catch (e: Exception) {
                // An exception leaves CURRENT_NET at -1, so the next call retries the lookup.
                TLog.w(TAG, "NetWorkStatus Exception = " + e.message)
            }

        } else {
            CURRENT_NET = NO_NET
        }
        return CURRENT_NET
    }

    fun isNetworkAvailable(context: Context?): Boolean {
        if (CURRENT_NET != -1) {
            return CURRENT_NET_AVAILABLE
        }

        // Fills the cache as a side effect. A null context sets NO_NET and leaves availability
        // unchanged.
        NetWorkStatus(context)
        return CURRENT_NET_AVAILABLE
    }

}
