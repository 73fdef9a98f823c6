/*
 * Per-connection policy that supplies connect and read timeouts, records connect time and
 * downloaded size, and decides whether to retry, returning a sleep time for each retry.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

public interface IDownloadConnConfigurator {

    public int getCurrentRetryTime();

    public void recordDownloading(long size);

    public void recordConnectTime(long time);

    public int getConnectTimeout();

    public int getReadTimeout();

    public int retryAndGetSleepTime();

    public boolean canRetry();
}
