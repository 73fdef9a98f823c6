/*
 * Declares the settings and collaborators the downloader reads: limits on redirects and concurrent
 * downloads, slicing, Wi-Fi resume and the speed limit, plus the cache, executor, callback
 * dispatcher, network policy, DNS manager and per-download factories.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.config;

import android.content.Context;

import com.elriren.apollo.dolphin4tgpa.downloader.cache.IDownloadCache;
import com.elriren.apollo.dolphin4tgpa.downloader.core.IDownloadCallbackDispatcher;
import com.elriren.apollo.dolphin4tgpa.downloader.core.IDownloadConnConfigurator;
import com.elriren.apollo.dolphin4tgpa.downloader.core.IDownloadExecutor;
import com.elriren.apollo.dolphin4tgpa.downloader.dns.IDnsManager;
import com.elriren.apollo.dolphin4tgpa.downloader.network.IDownloadConnection;
import com.elriren.apollo.dolphin4tgpa.downloader.network.IDownloadNetworkPolicy;

public interface IDownloadConfig {

    Context getAppContext();

    /**
     * @return return the max-count you want to follow while handling the redirect url when downloading
     */
    int getMaxRedirectTimes();

    /**
     * @return return the max-count of download list
     */
    int getMaxDownloadCountSameTime();

    boolean isSingleSlice();

    boolean isAutoResumeByWiFi();

    long getLimitedSpeed();

    IDownloadCache getDownloadCache();

    IDownloadExecutor getDownloadExecutor();

    IDownloadCallbackDispatcher getCallbackDispatcher();

    IDownloadNetworkPolicy getNetworkPolicy();

    /**
     * In the default configuration, each call asks the connection manager for a new connection.
     */
    IDownloadConnection newConnection();

    IDnsManager getDnsManager();

    /**
     * The default configuration returns a fresh configurator on every call, so retry counts and
     * timeouts are not shared between callers.
     */
    IDownloadConnConfigurator createDownloadConnConfigurator();
}
