/*
 * Turns a TkdDownloaderConfig into a fixed IDownloadConfig. It keeps the setter's limits and flags
 * and fills any null executor, connection manager or DNS manager with a default. The network
 * policy and download cache are always created here rather than taken from the setter. Connections
 * and connection configurators are produced on demand, while the callback dispatcher is the shared
 * singleton.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

import android.content.Context;

import com.elriren.apollo.dolphin4tgpa.downloader.TkdDownloaderConfig;
import com.elriren.apollo.dolphin4tgpa.downloader.cache.DownloadCache;
import com.elriren.apollo.dolphin4tgpa.downloader.cache.IDownloadCache;
import com.elriren.apollo.dolphin4tgpa.downloader.config.IDownloadConfig;
import com.elriren.apollo.dolphin4tgpa.downloader.dns.DefaultDnsManager;
import com.elriren.apollo.dolphin4tgpa.downloader.dns.IDnsManager;
import com.elriren.apollo.dolphin4tgpa.downloader.network.DefaultDownloadConnectionManager;
import com.elriren.apollo.dolphin4tgpa.downloader.network.DownloadNetworkPolicy;
import com.elriren.apollo.dolphin4tgpa.downloader.network.IDownloadConnection;
import com.elriren.apollo.dolphin4tgpa.downloader.network.IDownloadConnectionManager;
import com.elriren.apollo.dolphin4tgpa.downloader.network.IDownloadNetworkPolicy;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DLogger;

/**
 * configuration of download
 */
class DefaultDownloadConfig implements IDownloadConfig {

    private final int mMaxRedirectedTimes;
    private final int mMaxDownloadCountSameTime;

    private final boolean mIsSingleSlice;
    private final boolean mIsAutoResumeByWiFi;
    private final long limitedSpeed;

    private final IDownloadExecutor mDownloadExecutor;
    private final IDownloadConnectionManager mConnectionManager;
    private final IDnsManager mDnsManager;
    private final Context mContext;

    private IDownloadNetworkPolicy mNetworkPolicy;
    /**
     * Each configuration instance owns its own cache, created when the object is built.
     */
    private IDownloadCache mDownloadCache = new DownloadCache();

    DefaultDownloadConfig(Context context, TkdDownloaderConfig configSetter) {

        // A null logger leaves DLogger's current logger in place.
        if (configSetter.logger != null) {
            DLogger.setLogger(configSetter.logger);
        }

        // Limits and flags are primitive copies, so later changes to the setter do not reach this
        // configuration.
        mMaxRedirectedTimes = configSetter.maxRedirectedTimes;
        mMaxDownloadCountSameTime = configSetter.maxDownloadCountSameTime;
        mIsSingleSlice = configSetter.isSingleSlice;
        mIsAutoResumeByWiFi = configSetter.isAutoResumeByWiFi;
        limitedSpeed = configSetter.limitedSpeed;

        // Falls back to the executor from DownloadThreadPolicy when none is supplied.
        mDownloadExecutor = (configSetter.executor == null)
                ? DownloadThreadPolicy.getDownloadExecutor() :
                configSetter.executor;

        mConnectionManager = (configSetter.connectionManager == null)
                ? new DefaultDownloadConnectionManager()
                : configSetter.connectionManager;

        // Built before the DNS manager because the default DNS manager is constructed with this
        // policy.
        mNetworkPolicy = new DownloadNetworkPolicy(context);

        mDnsManager = (configSetter.dnsManager == null)
                ? new DefaultDnsManager(mNetworkPolicy)
                : configSetter.dnsManager;
        // getAppContext returns this context exactly as passed in, without deriving an application
        // context from it.
        mContext = context;
    }

    @Override
    public int getMaxRedirectTimes() {
        return mMaxRedirectedTimes;
    }

    @Override
    public int getMaxDownloadCountSameTime() {
        return mMaxDownloadCountSameTime;
    }

    @Override
    public boolean isSingleSlice() {
        return mIsSingleSlice;
    }

    @Override
    public boolean isAutoResumeByWiFi() {
        return mIsAutoResumeByWiFi;
    }

    @Override
    public long getLimitedSpeed() {
        return limitedSpeed;
    }

    @Override
    public IDownloadCache getDownloadCache() {
        return mDownloadCache;
    }

    @Override
    public IDownloadExecutor getDownloadExecutor() {
        return mDownloadExecutor;
    }

    @Override
    public IDownloadCallbackDispatcher getCallbackDispatcher() {
        // Every configuration returns the same lazily created dispatcher, so listeners registered
        // through it are shared.
        return DownloadCallbackDispatcher.getInstance();
    }

    @Override
    public IDownloadNetworkPolicy getNetworkPolicy() {
        return mNetworkPolicy;
    }

    @Override
    public IDownloadConnection newConnection() {
        // Delegates to the supplied or default connection manager on each call.
        return mConnectionManager.newDownloadConnection();
    }

    @Override
    public Context getAppContext() {
        return mContext;
    }

    @Override
    public IDnsManager getDnsManager() {
        return mDnsManager;
    }

    @Override
    public IDownloadConnConfigurator createDownloadConnConfigurator() {
        // A new configurator per call keeps retry counts and adaptive timeouts separate for each
        // caller.
        return new DownloadConnConfigurator();
    }
}
