package com.elriren.apollo.dolphin4tgpa.downloader;

import java.util.List;

/**
 * API极简下载SDK
 */
@NotProguard
public interface ITkdDownloader {
    /**
     * 获取url对应的下载记录.
     *
     * @param url 下载链接
     * @return 下载记录
     */
    DownloadTaskInfo getDownload(String url);

    /**
     * 启动下载任务
     *
     * @param url 下载链接
     * @return 下载任务ID
     */
    int startDownload(String url);

    /**
     * 启动下载任务
     *
     * @param downloadInfo 下载实体。
     * @return 下载任务ID
     */
    int startDownload(DownloadInfo downloadInfo);

    /**
     * 暂停下载
     *
     * @param url 下载链接
     */
    void pauseDownload(String url);

    /**
     * 删除下载
     *
     * @param url 下载链接
     */
    void deleteDownload(String url);

    /**
     * 获得所有的下载记录.
     *
     * @return 所有下载的内容列表。
     */
    List<DownloadTaskInfo> getAllDownloadList();

    /**
     * 添加下载监听器
     *
     * @param listener 监听器
     */
    void addDownloadListener(DownloadListener listener);

    /**
     * 移除下载监听器
     *
     * @param listener 监听器
     */
    void removeDownloadListener(DownloadListener listener);

    /**
     * 获得SDK版本
     *
     * @return SDK版本
     */
    String getSdkVersion();
}
