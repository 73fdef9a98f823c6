/*
 * Holds one process-wide downloader: init builds a DownloadManager once from the context and
 * config. downloader() hands out that same instance and throws until init has run.
 */
package com.elriren.apollo.dolphin4tgpa.downloader;

import android.content.Context;

import com.elriren.apollo.dolphin4tgpa.downloader.core.DownloadManager;

/**
 * 初始化类，单例容器
 */
@NotProguard
public final class TkdDownload {
    /**
     * Set after sDownloader is written, so a thread that reads true here without the lock also
     * sees the instance.
     */
    private static volatile boolean sIsInited = false;
    private static ITkdDownloader sDownloader;

    /**
     * 初始化SDK
     *
     * @param appContext    应用程序context
     * @param config        TkdDownloader 配置
     */
    public static synchronized void init(Context appContext, TkdDownloaderConfig config) {
        // Arguments are checked before the init flag, so a null still throws even after a
        // successful init.
        if (appContext == null) {
            throw new IllegalArgumentException("appContext is NULL");
        }
        if (config == null) {
            throw new IllegalArgumentException("config is NULL");
        }
        // Later calls with a different config are ignored; the first config stays in effect.
        if (!sIsInited) {
            sDownloader = new DownloadManager(appContext, config);
            sIsInited = true;
        }
    }

    /**
     * 高级用法
     *
     * @return 下载中心
     * @throws java.lang.IllegalStateException 未初始化异常
     */
    public static ITkdDownloader downloader() {
        if (!sIsInited) {
            throw new IllegalStateException("must invoke #init method first");
        }
        return sDownloader;
    }

    /**
     * 简单用法：准备下载器
     *
     * @param appContext    应用程序context
     * @param config        下载器配置
     * @return 下载中心
     */
    public static ITkdDownloader downloader(Context appContext, TkdDownloaderConfig config) {
        init(appContext, config);
        return downloader();
    }

    @OnlyForTest
    static void resetForTest() {
        sIsInited = false;
        sDownloader = null;
    }
}
