package com.tencent.estv.http;

/**
 * A plain http exchange.
 */
public class HttpConnection extends BaseConnection {
    public HttpConnection(String url) {
        super(url);
    }
}
