/*
 * Registers and removes a Wi-Fi-only network callback with the system ConnectivityManager; if the
 * service is unavailable, both calls do nothing.
 */
package com.belmeno.mgpa.turborx.base

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest

internal object NetworkCallbackRegistry {
    fun registerCallback(context: Context, callback: NetworkChangeCallback) {
        // Only networks with Wi-Fi transport trigger the callback, so cellular changes are never
        // seen.
        val request: NetworkRequest = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        connectivityManager?.registerNetworkCallback(request, callback)
    }

    /**
     * The same callback instance given to registerCallback must be passed here.
     */
    fun unregisterCallback(context: Context, callback: NetworkChangeCallback) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        connectivityManager?.unregisterNetworkCallback(callback)
    }
}
