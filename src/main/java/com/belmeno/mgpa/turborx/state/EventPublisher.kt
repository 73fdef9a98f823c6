/*
 * Delivers an event to every observer registered under its group's string value, using the
 * registry inherited from ObserverRegistry.
 */
package com.belmeno.mgpa.turborx.state

import com.belmeno.mgpa.turborx.base.Event
import com.belmeno.mgpa.turborx.base.ModuleLogger
import com.belmeno.mgpa.turborx.base.ObserverRegistry

internal object EventPublisher : ObserverRegistry() {

    private val logger = ModuleLogger("EventPublisher")

    // ================================================================
    // Event Publisher
    // ================================================================

    fun publishEvent(event: Event) {
        logger.logLazy { "publishEvent: $event" }
        // A group with no subscribers gives null, and the event is dropped silently.
        val subscriberList = observers[event.group.value]
        subscriberList?.forEach {
            // Each subscriber is isolated: an Exception from one is printed, and delivery goes on
            // to the rest.
            try {
                it.onEvent(event)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
