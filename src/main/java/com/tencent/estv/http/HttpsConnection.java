package com.tencent.estv.http;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * An https exchange; the URL must be https.
 */
public class HttpsConnection extends BaseConnection {
    public HttpsConnection(String url) {
        super(url);
    }

    @Override
    protected HttpURLConnection open() throws IOException {
        return (HttpsURLConnection) super.open();
    }
}
