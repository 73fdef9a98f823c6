package com.belmeno.mgpa.bilink.base;

/**
 * Receives the result of a request.
 */
public interface ResultCallback {
    void onResult(ActiveRequest result);
}
