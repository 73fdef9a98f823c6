/*
 * Observer that ignores every event, for places where an observer is required.
 */
package com.belmeno.mgpa.turborx.base

internal object NoOpObserver : EventObserver {
    override fun onEvent(event: Event) {}
}
