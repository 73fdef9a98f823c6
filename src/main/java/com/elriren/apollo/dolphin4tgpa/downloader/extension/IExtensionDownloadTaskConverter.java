package com.elriren.apollo.dolphin4tgpa.downloader.extension;

import com.elriren.apollo.dolphin4tgpa.downloader.DownloadType;
import com.elriren.apollo.dolphin4tgpa.downloader.core.DownloadTask;

/**
 * 转换{@link DownloadTask}类型的抽象接口。
 * 可以在{@link #convertDownloadTask(DownloadType, DownloadTask)}回调中实现下载流程的类型转换。
 */
public interface IExtensionDownloadTaskConverter {

    /**
     * 转换DownloadTask类型
     *
     * @param type 下载任务类型
     * @param task 原DownloadTask
     * @return 转换后的DownloadTask
     */
    DownloadTask convertDownloadTask(DownloadType type, DownloadTask task);
}
