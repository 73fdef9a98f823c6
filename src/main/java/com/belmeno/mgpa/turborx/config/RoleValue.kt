/*
 * Role codes; SENDER shares 0 with PROVIDER, and RECEIVER shares 1 with CONSUMER.
 */
package com.belmeno.mgpa.turborx.config

enum class RoleValue(val value: Int) {
    PROVIDER(0),
    CONSUMER(1),
    SENDER(0),
    RECEIVER(1),
}
