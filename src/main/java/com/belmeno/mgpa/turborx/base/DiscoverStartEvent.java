package com.belmeno.mgpa.turborx.base;

import com.belmeno.mgpa.turborx.state.EventGroup;
import com.belmeno.mgpa.turborx.state.EventType;

/**
 * Event signalling the start of discovery.
 * <p>
 * Contains no payload; it belongs to {@link EventGroup#GAME}.
 * </p>
 */
public final class DiscoverStartEvent extends Event {

    public DiscoverStartEvent() {
        // Type and group are fixed, so all instances look alike to observers.
        super(EventType.TX_DISCOVERY_START, EventGroup.GAME);
    }
}
