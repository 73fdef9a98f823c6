/*
 * Reports a result code for a BaseRequest, either at once or after a given delay.
 */
package com.belmeno.mgpa.bilink.base;

public interface RequestCallback {
    void onResult(int code, BaseRequest request);

    void onResultDelayed(int code, long delayMillis, BaseRequest request);
}
