package com.tencent.weishi.gamesdk.core.download.core;

import java.io.File;

/**
 * 用于接收下载结果回调
 * 回调全部运行于UI线程
 */
public interface DownloadListener {

    /**
     * 开始下载时回调
     */
    void onStart();

    /**
     * 启动下载
     * 可能是从暂停中恢复继续下载
     */
    void onResume();

    /**
     * 下载成功完成回调
     */
    void onSuccess(File localFile);

    /**
     * 下载不是以异常的形式跑出到UI线程，而是通过回调回来
     */
    void onFailure(Exception e);

    /**
     * 取消后的回调
     */
    void onCancelled();

    /**
     * 下载被暂停
     */
    void onPause();

    /**
     * 下载过程中，需要重试，回调函数
     *
     * @param retryCount    重试次数
     * @param retryInterval 下次重试时间间隔
     */
    void onRetry(int retryCount, long retryInterval);

    /**
     * @param totalSize 文件总大小
     * @param readSize  已经下载的size
     */
    void onProgress(long totalSize, long readSize, long speed);
}
