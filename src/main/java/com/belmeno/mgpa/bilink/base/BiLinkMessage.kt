/*
 * Pairs a version byte with a BleCommand; equality and hashing both use the two fields, so
 * messages with the same version and command are equal.
 */
package com.belmeno.mgpa.bilink.base

/**
 * BiLink发送消息的实体
 * @param version 消息版本
 * @param command 消息的命令
 */
class BiLinkMessage constructor(val version: Byte, val command: BleCommand){

    override fun toString(): String {
        return "BleMessage(version=$version, command=$command)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BiLinkMessage) return false

        if (version != other.version) return false
        if (command != other.command) return false

        return true
    }

    override fun hashCode(): Int {
        var result = version.toInt()
        // Standard 31-multiplier mix, e.g. version 1 gives 31 + command.hashCode().
        result = 31 * result + command.hashCode()
        return result
    }


}
