package com.tencent.up.nb.update.download.util;

/**
 * Ends a download request with a final error code (700-711, or an HTTP status).
 */
public class StopRequestException extends Exception {
    public int mFinalErrCode;

    public StopRequestException(int finalErrCode, String message) {
        super(message);
        mFinalErrCode = finalErrCode;
    }

    public StopRequestException(int finalErrCode, Throwable cause) {
        super(cause);
        mFinalErrCode = finalErrCode;
    }
}
