/*
 * Unchecked download failure that carries an integer error code, readable through getErrorCode,
 * beside its message.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

public class DownloadException extends RuntimeException {

    private final int mErrCode;

    public DownloadException(int errCode, String message) {
        super(message);
        mErrCode = errCode;
    }

    public final int getErrorCode() {
        return mErrCode;
    }
}
