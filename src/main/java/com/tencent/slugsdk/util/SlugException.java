package com.tencent.slugsdk.util;

/**
 * The SDK's own failure, thrown by request callbacks and helpers.
 */
public class SlugException extends Exception {
    public SlugException(String message) {
        super(message);
    }

    public SlugException(Throwable cause) {
        super(cause);
    }
}
