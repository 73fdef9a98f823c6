package com.elriren.apollo.dolphin4tgpa.downloader.network;

import com.elriren.apollo.dolphin4tgpa.downloader.NotProguard;

/**
 * <p>用于生成下载使用的IDownloadConnection实例。</p>
 *
 */
@NotProguard
public interface IDownloadConnectionManager {

    /**
     * <p>通过调用该方法获取一个新的{@link IDownloadConnection}实例。</p>
     * @return {@link IDownloadConnection}实例
     */
    IDownloadConnection newDownloadConnection();
}
