/*
 * Immutable event record carrying a discovery error code, message and protocol, tagged
 * START_DISCOVERY.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.state.BiLinkEvent

data class StartDiscoveryEvent(val errorCode: Int, val errorMessage: String, val protocol: Int) : BiLinkEventInfo {

    override fun getEvent(): BiLinkEvent {
        return BiLinkEvent.START_DISCOVERY
    }
}
