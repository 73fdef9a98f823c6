/*
 * Reports whether the screen is being cast. It looks for a MediaRouter route with a presentation
 * display flagged FLAG_PRESENTATION. On devices whose manufacturer is vivo, it also counts a P2P
 * uid system property that is set and differs from this process's uid. Any exception along the way
 * gives false.
 */
package com.belmeno.mgpa.bilink.base

import android.content.Context
import android.media.MediaRouter
import android.os.Process
import android.view.Display
import com.belmeno.mgpa.toolkit.util.DeviceUtil
import com.belmeno.mgpa.toolkit.util.LogUtil
import com.belmeno.mgpa.toolkit.util.SysProperty
import java.util.Locale

object WirelessDisplayDetector {
    private var mediaRouter: MediaRouter? = null

    private fun hasExternalDisplay(): Boolean {
        if (mediaRouter == null) {
            // The router is cached after the first call. If the app context is null the cast
            // throws, and isCastingActive turns that into false.
            mediaRouter = AppContextProvider.getAppContext()?.getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter
        }
        val instance = mediaRouter!!
        (0 until instance.routeCount)
            .map { index -> instance.getRouteAt(index) }
            .forEach {
                // Only a presentation display carrying FLAG_PRESENTATION counts. The first match
                // returns true.
                if (it.presentationDisplay != null) {
                    val flags = it.presentationDisplay.flags
                    if ((flags and Display.FLAG_PRESENTATION) != 0) {
                        LogUtil.debug("[MediaRouter] displayInfo: ${it.presentationDisplay}")
                        return true
                    }
                }
            }
        return false
    }

    private fun hasP2pUidMismatch(): Boolean {
        val curUid = Process.myUid().toString()
        val p2PUid = SysProperty.getProp("net.wifi.vivop2p.uid", "")
        // Both values must be non-empty, so an unset property never counts as a mismatch.
        return curUid.isNotEmpty() && p2PUid.isNotEmpty() && curUid != p2PUid
    }

    /** 屏幕投射是否进行中。 */
    fun isCastingActive(): Boolean {
        return try {
            val result = DeviceUtil.getProductManufacture().lowercase(Locale.ROOT)
            // The manufacturer is compared in lowercase with Locale.ROOT, so its case does not
            // matter.
            if (result == "vivo") {
                hasExternalDisplay() || hasP2pUidMismatch()
            } else {
                hasExternalDisplay()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
