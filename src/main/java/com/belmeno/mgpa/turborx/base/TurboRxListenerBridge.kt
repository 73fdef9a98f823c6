/*
 * Implements TurboRxListener by forwarding each callback to a delegate listener when one is given,
 * and otherwise encoding it as a JSON action message. Only the UNITY callback type actually sends
 * that message, through UnitySendMessage, which is found by reflection at construction. The other
 * types return before or after the message is built. Every event method follows the same pattern
 * of trying the delegate first.
 */
package com.belmeno.mgpa.turborx.base

import com.belmeno.mgpa.turborx.TurboDevice
import com.belmeno.mgpa.turborx.TurboRxDownloadInfo
import com.belmeno.mgpa.turborx.TurboRxListener
import com.belmeno.mgpa.turborx.proxy.CallbackType
import com.belmeno.mgpa.turborx.proxy.TurboAction
import org.json.JSONObject
import java.lang.reflect.Method

internal class TurboRxListenerBridge(
    val callbackType: CallbackType,
    private val delegate: TurboRxListener?,
) : TurboRxListener {

    /**
     * The three Unity fields are set together in init; if the lookup fails, unityAvailable stays
     * false and later sends are skipped without notice.
     */
    private var unityClass: Class<*>? = null
    private var unitySendMessage: Method? = null
    private var unityAvailable = false

    init {
        // The Unity player class is looked up by reflection, so a missing class or method is
        // logged and not thrown.
        if (callbackType == CallbackType.UNITY) {
            try {
                unityClass = Class.forName("com.unity3d.player.UnityPlayer")
                unitySendMessage = unityClass!!.getMethod(
                    "UnitySendMessage",
                    String::class.java,
                    String::class.java,
                    String::class.java
                )
                unityAvailable = true
            } catch (t: Throwable) {
                TurboRxLog.logCallbackError()
            }
        }
    }

    fun sendAction(action: TurboAction, value: String) {
        if (CallbackType.KOTLIN == callbackType) {
            return
        }
        if (CallbackType.CPPV2 == callbackType) {
            return
        }
        // In the message, actionType is the action's code, both integer arguments are 0,
        // argString1 carries the value and the other strings are empty. For onDiscoverStart,
        // argString1 is an empty string.
        val json = JSONObject()
        json.put("actionType", action.actionCode)
        json.put("argInt1", 0)
        json.put("argInt2", 0)
        json.put("argString1", value)
        json.put("argString2", "")
        json.put("argString3", "")
        if (CallbackType.CPP == callbackType) {
            return
        } else if (CallbackType.UNITY == callbackType) {
            if (unityAvailable && unitySendMessage != null) {
                // The JSON goes to NotifyTurboRxInfoToGame on TGPATurboRxGameObject; exceptions
                // from invoke are not caught here and reach the caller.
                unitySendMessage!!.invoke(
                    unityClass, "TGPATurboRxGameObject",
                    "NotifyTurboRxInfoToGame", json.toString()
                )
            }
        }
    }

    /**
     * With a delegate, the device is passed straight through; without one, it is serialized with
     * toJson and sent as OnDeviceFound.
     */
    override fun onDeviceFound(device: TurboDevice) {
        if (delegate != null) {
            delegate.onDeviceFound(device)
        } else {
            sendAction(TurboAction.OnDeviceFound, device.toJson())
        }
    }

    override fun onDeviceLost(device: TurboDevice) {
        if (delegate != null) {
            delegate.onDeviceLost(device)
        } else {
            sendAction(TurboAction.OnDeviceLost, device.toJson())
        }

    }

    override fun onDiscoverStart() {
        if (delegate != null) {
            delegate.onDiscoverStart()
        } else {
            sendAction(TurboAction.OnDiscoverStart, "")
        }
    }

    override fun onDiscoverStop() {
        if (delegate != null) {
            delegate.onDiscoverStop()
        } else {
            sendAction(TurboAction.OnDiscoverStop, "")
        }
    }

    /**
     * The download callbacks give a delegate the TurboRxDownloadInfo itself; without a delegate,
     * its JSON form is sent as argString1.
     */
    override fun onDownloadComplete(downloadInfo: TurboRxDownloadInfo) {
        if (delegate != null) {
            delegate.onDownloadComplete(downloadInfo)
        } else {
            sendAction(TurboAction.OnDownloadComplete, downloadInfo.toJson())
        }
    }

    override fun onDownloadError(downloadInfo: TurboRxDownloadInfo) {
        if (delegate != null) {
            delegate.onDownloadError(downloadInfo)
        } else {
            sendAction(TurboAction.OnDownloadError, downloadInfo.toJson())
        }
    }

    override fun onDownloadPause(downloadInfo: TurboRxDownloadInfo) {
        if (delegate != null) {
            delegate.onDownloadPause(downloadInfo)
        } else {
            sendAction(TurboAction.OnDownloadPause, downloadInfo.toJson())
        }
    }

    override fun onDownloadProgressInfo(downloadInfo: TurboRxDownloadInfo) {
        if (delegate != null) {
            delegate.onDownloadProgressInfo(downloadInfo)
        } else {
            sendAction(TurboAction.OnDownloadProgressInfo, downloadInfo.toJson())
        }
    }

    override fun onDownloadStart(downloadInfo: TurboRxDownloadInfo) {
        if (delegate != null) {
            delegate.onDownloadStart(downloadInfo)
        } else {
            sendAction(TurboAction.OnDownloadStart, downloadInfo.toJson())
        }
    }
}
