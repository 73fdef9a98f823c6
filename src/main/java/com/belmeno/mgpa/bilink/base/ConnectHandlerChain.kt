package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.BiLinkDevice

/**
 * Chain of connect handlers that are tried one after another.
 */
class ConnectHandlerChain {

    private val handlers: MutableList<DeviceListener> = ArrayList()

    /**
     * -1 means no handler has started yet, so hasNext then checks index 0.
     */
    private var curIndex = -1

    fun addHandler(handler: DeviceListener): ConnectHandlerChain {
        handlers.add(handler)
        return this
    }

    fun hasNext(): Boolean {
        return curIndex + 1 < handlers.size
    }

    /**
     * reset detaches the current handler's listener before returning to the start.
     */
    fun reset() {
        currentHandler()?.onEvent(null)
        curIndex = -1
    }

    fun connectNext(connectDevice: BiLinkDevice, connectListener: DeviceConnectListener) {
        if (!hasNext()) {
            return
        }
        // The previous handler is detached first, so only the active handler reports to
        // connectListener.
        currentHandler()?.onEvent(null)
        curIndex++
        val currentHandler = handlers[curIndex]
        currentHandler.onEvent(connectListener)
        currentHandler.onDevice(connectDevice)
    }

    /**
     * 当前处理器
     */
    fun currentHandler(): DeviceListener? {
        return handlers.getOrNull(curIndex)
    }
}
