/*
 * Contract for lending one download buffer per task id and taking it back.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.cache;

public interface IDownloadCache {
    DownloadBuffer requireBuffer(int taskId);
    void remandBuffer(int taskId);
    void clearAllBuffer();
}
