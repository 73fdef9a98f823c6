package com.tencent.estv.http;

import java.util.Map;

/**
 * One request for BaseConnection.doRequest: its URL, body (data, null for none), content type and
 * headers.
 */
public abstract class HttpBasicRequest {
    public byte[] data;
    private long requestTime;

    public abstract String getUrl();

    public abstract String getContentType();

    public abstract Map<String, String> getHeader();

    public abstract HttpResponseHandler getResponseHandler();

    /** When the request went out, in seconds. */
    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public long getRequestTime() {
        return requestTime;
    }
}
