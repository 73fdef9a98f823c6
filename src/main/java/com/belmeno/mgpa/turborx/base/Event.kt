/*
 * The type says what happened; the group is the key that ObserverRegistry files observers under.
 */
package com.belmeno.mgpa.turborx.base

import com.belmeno.mgpa.turborx.state.EventGroup
import com.belmeno.mgpa.turborx.state.EventType

internal abstract class Event(
    val type: EventType,
    val group: EventGroup,
)
