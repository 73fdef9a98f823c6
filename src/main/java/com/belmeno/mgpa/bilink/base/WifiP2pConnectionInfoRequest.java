/*
 * Timed request of type WIFI_P2P_REQUEST_CONNECTION_INFO with no extra data.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.request.RequestType;

public class WifiP2pConnectionInfoRequest extends TimedRequest {

    public WifiP2pConnectionInfoRequest() {
        super(RequestType.WIFI_P2P_REQUEST_CONNECTION_INFO);
    }

}
