/*
 * Timed request of a given type that carries a public integer code and a message string, both set
 * by the constructor.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.request.RequestType;

public class IntStringRequest extends TimedRequest {

    public int code;

    public String message;

    public IntStringRequest(RequestType requestType, int code, String message) {
        super(requestType);
        this.code = code;
        this.message = message;
    }

}
