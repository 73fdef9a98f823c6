/*
 * Converts between Bluetooth byte arrays and BiLinkMessage, choosing the codec by version byte:
 * version 1 goes to MessageCodec in both directions. Any other version, or any thrown error
 * (logged through BiLinkLog), gives a fallback instead: BiLinkMessage(0, BleCommand.zero) when
 * decoding, an empty array when encoding. Callers therefore never receive an exception from either
 * method.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.util.BiLinkLog
import java.nio.ByteBuffer

object BleMessageCodec {

    /**输入字节流 切片的起点和长度*/
    private val DEFAULT_RANGE = 0 to 1

    /**
     * 蓝牙字节流 -> 消息实体
     */
    fun decode(byteArray: ByteArray): BiLinkMessage {
        return try {
            val range = DEFAULT_RANGE
            // Only the first byte (offset 0, length 1) is wrapped to read the version, and the
            // whole array still goes to MessageCodec. An empty input throws here and falls into
            // the catch.
            val byteBuffer = ByteBuffer.wrap(byteArray, range.first, range.second)
            val version = byteBuffer.get()
            when (version) {
                1.toByte() -> MessageCodec.decode(byteArray)
                else -> BiLinkMessage(0, BleCommand.zero)
            }
        } catch (t: Throwable) {
            BiLinkLog.logException("[byte2BleMessage] exception: ", t)
            BiLinkMessage(0, BleCommand.zero)
        }
    }

    /**
     * 蓝牙消息实体 -> 字节流
     */
    fun encode(message: BiLinkMessage): ByteArray {
        return try {
            when (message.version) {
                1.toByte() -> MessageCodec.encode(message)
                else -> ByteArray(0)
            }
        } catch (t: Throwable) {
            BiLinkLog.logException("[bleMessage2Byte] exception: ", t)
            ByteArray(0)
        }
    }
}
