/*
 * Holds observers by event group value, with each group in a copy-on-write list so that a
 * traversal sees a stable snapshot.
 */
package com.belmeno.mgpa.turborx.base

import com.belmeno.mgpa.turborx.state.EventGroup
import java.util.concurrent.CopyOnWriteArrayList

internal abstract class ObserverRegistry {

    val observers = LinkedHashMap<String, CopyOnWriteArrayList<EventObserver>>()

    fun addObserver(observer: EventObserver, eventGroup: EventGroup) {
        val list = observers.getOrPut(eventGroup.value) { CopyOnWriteArrayList() }
        // Adding the same observer to a group a second time is ignored.
        if (!list.contains(observer)) {
            list.add(observer)
        }
    }

}
