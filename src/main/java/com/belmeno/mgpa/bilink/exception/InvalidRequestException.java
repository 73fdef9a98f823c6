package com.belmeno.mgpa.bilink.exception;

import com.belmeno.mgpa.bilink.base.BaseRequest2;

/**
 * Keeps the rejected request so a handler can inspect it. The request is stored as given, even if
 * null.
 */
public final class InvalidRequestException extends Exception {
    private final BaseRequest2 request;

    public InvalidRequestException(BaseRequest2 request) {
        super("Invalid request");
        this.request = request;
    }

    public BaseRequest2 getRequest() {
        return this.request;
    }
}
