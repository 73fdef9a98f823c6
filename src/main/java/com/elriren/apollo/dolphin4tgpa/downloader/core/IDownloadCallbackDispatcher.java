/*
 * Contract for a hub that keeps DownloadListener registrations and passes each task's status
 * change on to them. clearAllTaskListener drops every registration at once, and a separate
 * test-only hook registers a runner watcher.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

import com.elriren.apollo.dolphin4tgpa.downloader.DownloadListener;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadStatus;
import com.elriren.apollo.dolphin4tgpa.downloader.IRunnerWatcherForTest;
import com.elriren.apollo.dolphin4tgpa.downloader.OnlyForTest;

public interface IDownloadCallbackDispatcher {

    public void registerTaskListener(DownloadListener listener);

    public void unRegisterTaskListener(DownloadListener listener);

    public void clearAllTaskListener();

    public void dispatchStatusChange(DownloadStatus status, DownloadTask task);

    @OnlyForTest
    public void registerIRunnerWatcherForTest(IRunnerWatcherForTest watcher);
}
