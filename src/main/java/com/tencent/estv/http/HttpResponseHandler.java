package com.tencent.estv.http;

public interface HttpResponseHandler {
    void onResponse(int code, String body);
}
