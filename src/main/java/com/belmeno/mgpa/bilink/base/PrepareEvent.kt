/*
 * Holds the error code, message and protocol of a prepare step, and always reports itself as the
 * PREPARE_CONNECT_MODULE event.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.state.BiLinkEvent

/** 准备连接事件。 */
data class PrepareEvent(
    private val errorCode: Int,
    private val errorMessage: String,
    private val protocol: Int
) : BiLinkEventInfo {
    override fun getEvent(): BiLinkEvent = BiLinkEvent.PREPARE_CONNECT_MODULE
}
