/*
 * Timed request of type WIFIP2P_CREATE_GROUP with no extra data.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.request.RequestType;

public class WifiP2pCreateGroupRequest extends TimedRequest {

    public WifiP2pCreateGroupRequest() {
        super(RequestType.WIFIP2P_CREATE_GROUP);
    }

}
