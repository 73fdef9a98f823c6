package com.tencent.estv.http;

/**
 * The outcome of a download: the file's bytes, or the code and message of a failure.
 */
public interface HttpFileCallback {
    void onSuccess(byte[] data);

    void onFail(int code, String msg);
}
