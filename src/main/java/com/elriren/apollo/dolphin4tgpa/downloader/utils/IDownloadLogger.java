package com.elriren.apollo.dolphin4tgpa.downloader.utils;

/**
 * A logger that the host hands in through TkdDownloaderConfig.Builder.logger; DLogger then writes
 * through it.
 */
public interface IDownloadLogger {

    void d(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg, Throwable t);
}
