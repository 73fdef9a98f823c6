package com.tencent.up.nb.update.download.data;

import com.tencent.up.nb.update.download.DownloadManager;

import java.util.Map;

/**
 * One download: what is fetched from where, how far it got and its state. DownloadManager keeps one
 * per URL, so a failed or paused download resumes from mReceivedBytes. Each change of state or
 * progress is told to the manager's listeners.
 */
public class DownloadInfo {
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_SUCCEED = 4;
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_DELETED = 6;
    private static final int MAX_RETRY = 3;

    public String mURL;
    public String mRequestURL;
    public String mJumpURL;
    public String mFileName;
    public String mTempFileName;
    public String mContentType;
    public String mNetType;
    public Map<String, String> mHeaderParams;
    public int mPriority;
    public volatile int mStatus = STATUS_WAITING;
    public int mDownloadFailedErrCode;
    public int mRetryCnt;
    public int mRedirectCnt;
    public volatile boolean mTaskIsRunning;
    public long mStartTime;
    public long mTotalBytes;
    public long mReceivedBytes;

    public DownloadInfo(String url, int priority, String contentType, String fileName, Map<String, String> headers) {
        mURL = url;
        mRequestURL = url;
        mPriority = priority;
        mContentType = contentType;
        mFileName = fileName;
        mTempFileName = fileName + ".tmp";
        mHeaderParams = headers;
    }

    public void pauseDownload() {
        updateStatus(STATUS_PAUSED);
    }

    public void updateStatus(int status) {
        mStatus = status;
        DownloadManager.getInstance().onStateChanged(this);
    }

    public boolean hasReceivedAllDataBytes() {
        return mTotalBytes > 0 && mReceivedBytes >= mTotalBytes;
    }

    public boolean hasRetryChance() {
        return mRetryCnt < MAX_RETRY;
    }

    public void setTotalSize(long totalSize) {
        mTotalBytes = totalSize;
    }

    public void updateReceivedSize(int length) {
        mReceivedBytes += length;
        DownloadManager.getInstance().onProgressChanged(this);
    }
}
