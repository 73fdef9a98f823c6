/*
 * Holds the downloader's settings as final fields: concurrency and redirect limits, single-slice
 * and Wi-Fi resume flags, a speed limit, and an optional executor, connection manager, DNS manager
 * and logger. Builder starts from defaults in DownloadConst, and its setters change them without
 * checks. build passes everything to the private constructor, which throws
 * IllegalArgumentException for a non-positive redirect or concurrency limit.
 */
package com.elriren.apollo.dolphin4tgpa.downloader;

import com.elriren.apollo.dolphin4tgpa.downloader.core.IDownloadExecutor;
import com.elriren.apollo.dolphin4tgpa.downloader.dns.IDnsManager;
import com.elriren.apollo.dolphin4tgpa.downloader.network.IDownloadConnectionManager;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.IDownloadLogger;

/**
 * 方便可配置和扩充，使用Builder构造
 */
@NotProguard
public final class TkdDownloaderConfig {
    private static final String TAG = "TkdDownloaderConfig";
    /** 同时下载的最大任务数 */
    public final int maxDownloadCountSameTime;
    /** 最大允许重定向次数 */
    public final int maxRedirectedTimes;
    /** 是否单片下载 */
    public final boolean isSingleSlice;
    /** 是否自动在wifi下恢复下载 */
    public final boolean isAutoResumeByWiFi;
    /** 限速，0表示不限速 */
    public final long limitedSpeed;
    /** 外部的下载执行器 */
    public final IDownloadExecutor executor;
    /** http网络 */
    public final IDownloadConnectionManager connectionManager;
    /** 外部dns */
    public final IDnsManager dnsManager;
    /** 日志 */
    public final IDownloadLogger logger;

    /**
     * maxRedirectedTimes is checked first, so when both limits are bad the redirect message is the
     * one thrown; for example maxRedirectedTimes(0) makes build throw with
     * "config.maxRedirectedTimes must bigger than zero".
     */
    private TkdDownloaderConfig(int maxRedirectedTimes, int maxDownloadCountSameTime, boolean isSingleSlice,
                                boolean isAutoResumeByWiFi, long limitedSpeed,
                                IDownloadExecutor executor, IDownloadConnectionManager connectionManager,
                                IDnsManager dnsManager, IDownloadLogger logger) {
        if (maxRedirectedTimes <= 0) {
            throw new IllegalArgumentException("config.maxRedirectedTimes must bigger than zero");
        }
        if (maxDownloadCountSameTime <= 0) {
            throw new IllegalArgumentException("config.maxDownloadCountSameTime must bigger than zero");
        }
        this.isSingleSlice = isSingleSlice;
        this.isAutoResumeByWiFi = isAutoResumeByWiFi;
        this.limitedSpeed = limitedSpeed;
        this.maxRedirectedTimes = maxRedirectedTimes;
        this.maxDownloadCountSameTime = maxDownloadCountSameTime;
        // The four collaborators are stored as given and may be null, since the builder leaves
        // them null unless set.
        this.executor = executor;
        this.connectionManager = connectionManager;
        this.dnsManager = dnsManager;
        this.logger = logger;
    }

    /**
     * 构造器
     */
    @NotProguard
    public static final class Builder {
        /**
         * These fields are package-private, so code in this package can read the pending values
         * before build.
         */
        int maxRedirectedTimes, maxDownloadCountSameTime;
        boolean isSingleSlice, isAutoResumeByWiFi;
        long limitedSpeed;
        IDownloadExecutor executor;
        IDownloadConnectionManager connectionManager;
        IDnsManager dnsManager;
        IDownloadLogger logger;

        /**
         * Defaults are 10 redirects, 4 concurrent tasks, single slice off, resume on Wi-Fi on, and
         * no speed limit; both numeric defaults pass the constructor's greater-than-zero checks.
         */
        public Builder() {
            this.maxRedirectedTimes = DownloadConst.DEFAULT_MAX_REDIRECTED_TIMES;
            this.maxDownloadCountSameTime = DownloadConst.DEFAULT_MAX_DOWNLOAD_COUNT_SAME_TIME;
            this.isSingleSlice = false;
            this.isAutoResumeByWiFi = true;
            this.limitedSpeed = DownloadConst.SPEED_POLICY_NO_LIMIT;
        }

        /**
         * 设置单片下载
         *
         * @param isSingleSlice 是否为单片下载
         * @return {@link Builder}
         */
        public Builder isSingleSlice(boolean isSingleSlice) {
            this.isSingleSlice = isSingleSlice;
            return this;
        }

        /**
         * 是否可以在WiFi下恢复下载
         *
         * @param isAutoResumeByWiFi 在WiFi下，是否恢复下载
         * @return {@link Builder}
         */
        public Builder isAutoResumeByWiFi(boolean isAutoResumeByWiFi) {
            // Only stored here; what resuming on Wi-Fi does is up to the code that reads the
            // config.
            this.isAutoResumeByWiFi = isAutoResumeByWiFi;
            return this;
        }

        /**
         * 同时下载最大限制
         *
         * @param maxDownloadCountSameTime 同时下载的最大任务数
         * @return {@link Builder}
         */
        public Builder maxDownloadCountSameTime(int maxDownloadCountSameTime) {
            // Not validated here; 0 or a negative value is accepted now and only fails when build
            // runs the constructor.
            this.maxDownloadCountSameTime = maxDownloadCountSameTime;
            return this;
        }

        /**
         * 重定向最大次数限制<br/>
         * 默认: 10次
         *
         * @param maxRedirectedTimes 最大重定向次数
         * @return {@link Builder}
         */
        public Builder maxRedirectedTimes(int maxRedirectedTimes) {
            // As with the concurrency limit, an invalid value surfaces as IllegalArgumentException
            // from build, not from this setter.
            this.maxRedirectedTimes = maxRedirectedTimes;
            return this;
        }

        /**
         * 限速
         *
         * @param limitedSpeed 限速，0表示不限速
         * @return {@link Builder}
         */
        public Builder limitedSpeed(long limitedSpeed) {
            // The value reaches the config unchanged; neither this setter nor the constructor
            // checks it.
            this.limitedSpeed = limitedSpeed;
            return this;
        }

        /**
         * 下载任务执行器
         *
         * @param executor 下载任务执行器
         * @return {@link Builder}
         */
        public Builder executor(IDownloadExecutor executor) {
            this.executor = executor;
            return this;
        }

        /**
         * 下载的网络管理
         *
         * @param connectionManager 下载的网络管理
         * @return {@link Builder}
         */
        public Builder connectionManager(IDownloadConnectionManager connectionManager) {
            this.connectionManager = connectionManager;
            return this;
        }

        /**
         * Dns管理
         *
         * @param dnsManager Dns管理
         * @return {@link Builder}
         */
        public Builder dnsManager(IDnsManager dnsManager) {
            this.dnsManager = dnsManager;
            return this;
        }

        /**
         * SDK内部日志
         *
         * @param iDownloadLogger 日志
         * @return {@link Builder}
         */
        public Builder logger(IDownloadLogger iDownloadLogger) {
            this.logger = iDownloadLogger;
            return this;
        }

        /**
         * build方法
         *
         * @return 返回Config实体
         */
        public TkdDownloaderConfig build() {
            // maxRedirectedTimes comes before maxDownloadCountSameTime, both ints, matching the
            // constructor; swapping them would still compile and silently exchange the two limits.
            // Each call builds a new config from the current values.
            return new TkdDownloaderConfig(this.maxRedirectedTimes, this.maxDownloadCountSameTime,
                this.isSingleSlice, this.isAutoResumeByWiFi, this.limitedSpeed,
                this.executor, this.connectionManager, this.dnsManager, this.logger);
        }
    }
}
