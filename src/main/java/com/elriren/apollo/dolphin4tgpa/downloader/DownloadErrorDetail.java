/*
 * Pairs an error code with a free-text message and renders both in toString, together with a
 * readable label. The label comes from errToString, which reads a static SparseArray filled once
 * when the class loads. Equality and hashing look only at the code, so two details that differ
 * just in their message count as the same.
 */
package com.elriren.apollo.dolphin4tgpa.downloader;

import android.util.SparseArray;

/**
 * 下载错误详情
 */
@NotProguard
public class DownloadErrorDetail {
    /**
     * Either a positive HTTP status or one of the negative DownloadErrorCode values; it alone
     * decides equals, hashCode and the label.
     */
    public final int errCode;
    public final String errMsg;

    public DownloadErrorDetail(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    @Override
    public String toString() {
        // For errCode 404 and message "gone" this yields errCode=[404], err=[HTTP_ERR],
        // detail=[gone]; a null message prints as null.
        return "errCode=[" + errCode + "], err=[" + errToString(errCode) + "], detail=[" + errMsg + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadErrorDetail that = (DownloadErrorDetail) o;

        // The message is ignored here, matching hashCode below, so the two stay consistent as hash
        // keys.
        return errCode == that.errCode;

    }

    @Override
    public int hashCode() {
        return errCode;
    }

    /**
     * HTTP status codes (positive, below ERR_HTTP_MAX_ERR_CODE) are labelled HTTP_ERR; the SDK's own
     * (negative) codes take their label from the map, and one without an entry reads as
     * ERR_UNKNOWN.
     */
    private static String errToString(final int errCode) {
        // Both bounds are exclusive: 1 to 999 count as HTTP, while 0 and 1000 fall through to the
        // map, which has no entry for them and so yields ERR_UNKNOWN.
        if (errCode > 0 && errCode < DownloadErrorCode.ERR_HTTP_MAX_ERR_CODE) {
            return "HTTP_ERR";
        }
        // The second argument is what SparseArray.get returns on a miss, for example for
        // ERR_RESOURCE_UNAVAILABLE, which is never put in the map.
        return sErrCodeMsgMap.get(errCode, "ERR_UNKNOWN");
    }

    /**
     * Some labels differ from the constant names: ERR_UNSUPPORTED_URL reads ERR_NON_HTTP_REQUEST
     * and ERR_CONNECTION_LOST reads ERR_CONN_RST.
     */
    private static final SparseArray<String> sErrCodeMsgMap = new SparseArray<String>();
    static {
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_UNKNOWN_HOST, "ERR_UNKNOWN_HOST");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_TIMEOUT, "ERR_TIMEOUT");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_SSL_EXCEPTION, "ERR_SSL_EXCEPTION");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_SERVER_REFUSE, "ERR_SERVER_REFUSE");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_UNSUPPORTED_URL, "ERR_NON_HTTP_REQUEST");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_OFFSET_ERR, "ERR_OFFSET_ERR");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_NO_SPACE, "ERR_NO_SPACE");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_NO_FILE, "ERR_NO_FILE");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_READ_ONLY_SYS, "ERR_READ_ONLY_SYS");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_DEVICE_BUSY, "ERR_DEVICE_BUSY");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_ACCESS_DENY, "ERR_ACCESS_DENY");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_CONNECTION_LOST, "ERR_CONN_RST");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_NO_STATUS_RET, "ERR_NO_STATUS_RET");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_TOO_MANY_REDIRECTED, "ERR_TOO_MANY_REDIRECTED");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_NO_RSP, "ERR_NO_RSP");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_TOO_MANY_RETRY, "ERR_TOO_MANY_RETRY");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_NOT_SUPPORT_RANGE, "ERR_NOT_SUPPORT_RANGE");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_CREATE_FILE, "ERR_CREATE_FILE");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_RENAME_FILE, "ERR_RENAME_FILE");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_FILE_CHANNEL_CLOSE, "ERR_FILE_CHANNEL_CLOSE");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_FILE_NOT_FOUND, "ERR_FILE_NOT_FOUND");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_WRITE_POSITION_ERR, "ERR_WRITE_POSITION_ERR");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_CHANNEL_READ_ONLY, "ERR_CHANNEL_READ_ONLY");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_CHANNEL_IS_CLOSED, "ERR_CHANNEL_IS_CLOSED");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_WRITE_OTHER_ERR, "ERR_WRITE_OTHER_ERR");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_WRITE_FLUSH_ERR, "ERR_WRITE_FLUSH_ERR");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_WRITE_CLOSE_ERR, "ERR_WRITE_CLOSE_ERR");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_OPEN_TEMP_FILE, "ERR_OPEN_TEMP_FILE");
        sErrCodeMsgMap.put(DownloadErrorCode.ERR_RUNNER_ERR, "ERR_RUNNER_ERR");
    }
}
