/*
 * Final checked exception that keeps the rejected BaseRequest so a catcher can inspect it through
 * getRequest; its message is always "Invalid request".
 */
package com.belmeno.mgpa.bilink.exception;

import com.belmeno.mgpa.bilink.base.BaseRequest;

public final class InvalidRequestException extends Exception {
    private final BaseRequest request;

    public InvalidRequestException(BaseRequest request) {
        super("Invalid request");
        this.request = request;
    }

    public BaseRequest getRequest() {
        return this.request;
    }
}
