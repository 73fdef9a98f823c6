package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.state.BiLinkEvent;

/**
 * The peer acknowledged the content message with this contentId.
 */
public class GameContentAckEvent implements BiLinkEventInfo {
    public int seq;

    public GameContentAckEvent(int seq) {
        this.seq = seq;
    }

    @Override
    public BiLinkEvent getEvent() {
        return BiLinkEvent.GAME_CONTENT_ACK;
    }
}
