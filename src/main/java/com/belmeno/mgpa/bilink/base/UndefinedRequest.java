/*
 * Timed request of type UNDEFINE. Its setters return UndefinedRequest itself, so callers can chain
 * both calls without casting.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.request.RequestType;

public class UndefinedRequest extends TimedRequest {

    public UndefinedRequest() {
        super(RequestType.UNDEFINE);
    }

    @Override
    public UndefinedRequest setRequestListener(ResultCallback callback) {
        this.requestListener = callback;
        return this;
    }

    @Override
    public UndefinedRequest setCallback(FailCallback callback) {
        this.callback = callback;
        return this;
    }

}
