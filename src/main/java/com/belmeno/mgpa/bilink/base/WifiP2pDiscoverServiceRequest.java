/*
 * Timed request of type WIFIP2P_DISCOVER_SERVICE, carrying no other data.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.request.RequestType;

public class WifiP2pDiscoverServiceRequest extends TimedRequest {

    public WifiP2pDiscoverServiceRequest() {
        super(RequestType.WIFIP2P_DISCOVER_SERVICE);
    }

}
