package com.tencent.weishi.gamesdk.core.download.exception;

import java.io.IOException;

/** The downloaded temp file could not be copied to the local file. */
public class CopyFileException extends IOException {
    public CopyFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
