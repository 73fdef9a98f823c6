package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.state.BiLinkEvent;

/**
 * The content message with this contentId got no acknowledgement in time.
 */
public class GameContentTimeoutEvent implements BiLinkEventInfo {
    public int seq;

    public GameContentTimeoutEvent(int seq) {
        this.seq = seq;
    }

    @Override
    public BiLinkEvent getEvent() {
        return BiLinkEvent.GAME_CONTENT_TIMEOUT;
    }
}
