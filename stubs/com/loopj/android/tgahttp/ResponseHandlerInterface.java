/*
 * Stand-in for the android-async-http client that the TGA SDK carries under its own package name
 * (com.loopj.android.tgahttp): what a request hands its answer to.
 */
package com.loopj.android.tgahttp;

import org.apache.http.Header;

public interface ResponseHandlerInterface {
    void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody);

    void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
