package com.tencent.weishi.gamesdk.core.download.exception;

import java.io.IOException;

/** The download was cancelled. */
public class CancelledException extends IOException {
    public CancelledException(String message) {
        super(message);
    }
}
