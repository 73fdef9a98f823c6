package com.elriren.apollo.dolphin4tgpa;

/**
 * Set through Dolphin4TGPA.setDolphinObserver. The boolean returned by onGetNewVersion is only
 * logged there, so false does not stop an update.
 */
public interface DolphinObserver4TGPA_V2 {

    void onProgress(int curUpdateStage, int curVersionStage, long totalSize, long nowSize);

    /**
     * 错误码，由底层返回
     * @param errorCode 错误码
     */
    void onError(long errorCode);

    /**
     * 当更新完成的时候回调
     * @param versionMd5 当前版本 md5
     */
    void onSuccess(String versionMd5);

    /**
     * 有新版本
     * @param curUpdateStage 更新阶段
     * @param toVersion 新版本
     * @param needDownloadSize  需要下载的量
     * @param versionMd5    待更新版本 md5
     */
    boolean onGetNewVersion(int curUpdateStage, long toVersion, long needDownloadSize, String versionMd5);
}
