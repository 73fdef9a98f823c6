/*
 * Gives out a new OkHttp connection on each call, all sharing one client.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.network;

import okhttp3.OkHttpClient;

/**
 * DefaultDownloadConnectionManager基于OKHttp的实现
 */
public class DefaultDownloadConnectionManager implements IDownloadConnectionManager {
    /**
     * The holder class initializes only when CLIENT is first read, so the client is built lazily
     * and only once.
     */
    private static class LazyInstance {
        private static final OkHttpClient CLIENT = new OkHttpClient();
    }

    @Override
    public IDownloadConnection newDownloadConnection() {
        return new OkHttpDownloadConnection(LazyInstance.CLIENT);
    }
}
