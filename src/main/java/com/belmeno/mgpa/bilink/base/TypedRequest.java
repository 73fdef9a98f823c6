/*
 * Timed request that carries only its request type.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.request.RequestType;

public class TypedRequest extends TimedRequest {

    public TypedRequest(RequestType requestType) {
        super(requestType);
    }

}
