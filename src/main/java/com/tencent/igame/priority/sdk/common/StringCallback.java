package com.tencent.igame.priority.sdk.common;

/**
 * Receives a handler's progress text.
 */
public interface StringCallback {

    void onProgress(String msg);
}
