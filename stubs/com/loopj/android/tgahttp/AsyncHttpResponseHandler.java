/*
 * Stand-in for the android-async-http client that the TGA SDK carries under its own package name
 * (com.loopj.android.tgahttp): the app's handler of an answer, a 2xx status as success and any
 * other status or a failed connection as failure (status 0, no headers).
 */
package com.loopj.android.tgahttp;

import org.apache.http.Header;

public abstract class AsyncHttpResponseHandler implements ResponseHandlerInterface {
    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    @Override
    public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(statusCode, headers, responseBody);
    }

    @Override
    public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, headers, responseBody, error);
    }
}
