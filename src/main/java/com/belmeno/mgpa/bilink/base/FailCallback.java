package com.belmeno.mgpa.bilink.base;

/**
 * Receives the failure of a request.
 */
public interface FailCallback {
    void onFail(int errorCode, String errorMsg);
}
