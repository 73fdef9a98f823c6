package com.tencent.up.nb.update.request;

/**
 * The result of a URLRequester request: code 0 with the body, 302 with the redirect location, or a
 * negative error code.
 */
public interface IURLRequestListener {
    void onResult(int code, String result);
}
