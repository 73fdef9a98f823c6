package com.elriren.apollo.dolphin4tgpa.downloader;

/**
 * 下载器的回调，可以设置多个。
 */
@NotProguard
public interface DownloadListener {
    /**
     * 下载任务状态变更时回调。
     */
    void onDownloadStatusChanged(DownloadStatus status, DownloadTaskInfo taskInfo);
}
