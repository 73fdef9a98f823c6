/*
 * Integer codes for message content: text is 0, bytes is 1, and MAX_SUPPORT_TYPE is the highest
 * valid code.
 */
package com.belmeno.mgpa.bilink

/**
 * BiLink的单个消息的内容类型
 * 允许应用层发送文字，也允许应用层发送二进制数据
 */
class BiLinkContentType {
    companion object{
        const val TYPE_TEXT = 0
        const val TYPE_BYTES = 1
        /**越界检测值*/
        const val MAX_SUPPORT_TYPE = 1
    }
}
