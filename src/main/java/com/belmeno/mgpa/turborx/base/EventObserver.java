package com.belmeno.mgpa.turborx.base;

/**
 * Interface for receiving event callbacks.
 */
public interface EventObserver {

    /**
     * Receives an event.
     *
     * @param event The event instance.
     */
    void onEvent(Event event);
}
