/*
 * Extension shortcuts: one builds a BleConnection and starts its GATT connection, returning before
 * the link is ready; the other two convert messages to and from bytes through BleMessageCodec.
 */
package com.belmeno.mgpa.bilink.base

import android.bluetooth.BluetoothDevice

@Suppress("unused")
internal fun BluetoothDevice.connect(
    readyListener: ResultCallback?, disconnectListener: FailCallback?
): BleConnection {
    return BleConnection(readyListener, disconnectListener).connect(this)
}


internal fun BiLinkMessage.toBytes(): ByteArray {
    return BleMessageCodec.encode(this)
}


internal fun ByteArray.toMessage(): BiLinkMessage {
    return BleMessageCodec.decode(this)
}
