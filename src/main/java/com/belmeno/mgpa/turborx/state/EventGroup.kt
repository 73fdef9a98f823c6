/*
 * Names the event groups; each value string is the key EventPublisher uses to look up subscribers.
 */
package com.belmeno.mgpa.turborx.state

enum class EventGroup(val value: String) {
    GAME("game"),
    SYSTEM("system"),
    BILINK("bilink"),
    TURBORX("turborx"),
    DEFAULT("default"),
}
