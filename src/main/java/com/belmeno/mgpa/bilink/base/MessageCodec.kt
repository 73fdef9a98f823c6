/*
 * Converts between BiLinkMessage and a byte layout of one version byte followed by a big-endian
 * 4-byte command value.
 */
package com.belmeno.mgpa.bilink.base

import java.nio.ByteBuffer

object MessageCodec {



    /**
     * decode rejects input shorter than headerRange.second, which is 5 bytes.
     */
    private val headerRange = Pair(0, 5)

    private val versionRange = Pair(0, 1)
    private val valueRange = Pair(1, 4)


    /**
     *  将byte[] 字节流转换为 [BiLinkMessage] 对象
     *
     *  byte[]
     */
    fun decode(byteContent: ByteArray): BiLinkMessage {
        if (byteContent.size < headerRange.second) {
            throw IllegalArgumentException("value length is less than ${headerRange.second}")
        }
        val version = ByteBuffer.wrap(byteContent, versionRange.first, versionRange.second).get()

        // Wrapping with an offset starts reading there, so get() takes byte 0 and getInt reads
        // bytes 1 to 4; for example, 01 00 00 00 02 gives version 1 and value 2.
        val value = ByteBuffer.wrap(byteContent, valueRange.first, valueRange.second).int

        return BiLinkMessage(version, BleCommand.valueOrZero(value))
    }


    /**
     *  将[BiLinkMessage]对象 转换为  byte[]
     *
     *  [BiLinkMessage]
     */
    fun encode(message: BiLinkMessage): ByteArray {
        if (message.version != 1.toByte()) {
            throw IllegalArgumentException("version not match")
        }
        // Only 5 of the 8 bytes are written; the last 3 stay zero, and the full 8-byte array is
        // returned.
        val buff = ByteBuffer.allocate(8)
        buff.put(message.version)
        buff.putInt(message.command.value)

        return buff.array()
    }


}
