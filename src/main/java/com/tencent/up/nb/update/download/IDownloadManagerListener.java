package com.tencent.up.nb.update.download;

/**
 * Told of each download's state (DownloadInfo.STATUS_*) and progress.
 */
public interface IDownloadManagerListener {
    void onDownloadStateChanged(String url, int state, int errorCode, String errorMsg);

    void onDownloadProgressChanged(String url, long receivedLen, long totalLen);
}
