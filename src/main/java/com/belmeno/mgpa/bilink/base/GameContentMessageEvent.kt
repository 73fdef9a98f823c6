/*
 * Wraps a message request as an event that always reports the GAME_CONTENT event type.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.BiLinkMessageRequest
import com.belmeno.mgpa.bilink.state.BiLinkEvent

class GameContentMessageEvent(val request: BiLinkMessageRequest) : BiLinkEventInfo {
    override fun getEvent(): BiLinkEvent {
        return BiLinkEvent.GAME_CONTENT
    }
}
