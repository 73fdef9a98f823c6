package com.belmeno.mgpa.bilink.base;

public interface RequestCallback {
    void onResult(int code, BaseRequest2 request);

    void onResultDelayed(int code, long delayMillis, BaseRequest2 request);
}
