/*
 * Package-internal contract for managing download tasks as a group: starting one task or a list,
 * restarting, pausing with a reason, resuming, removing, and shutting the whole scheduler down.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

import com.elriren.apollo.dolphin4tgpa.downloader.IRunnerWatcherForTest;
import com.elriren.apollo.dolphin4tgpa.downloader.OnlyForTest;
import com.elriren.apollo.dolphin4tgpa.downloader.PauseReason;

import java.util.List;

interface IDownloadScheduler {

    public void startDownloadTask(DownloadTask downloadTask);

    public void restartDownloadTask(DownloadTask downloadTask);

    public void pauseDownloadTask(DownloadTask downloadTask, PauseReason pauseReason);

    public void resumeDownloadTask(DownloadTask downloadTask, boolean cancelWhenReachMaxSize);

    public void removeDownloadTask(DownloadTask downloadTask);

    public void destroyScheduler();

    public void startDownloadTaskList(List<DownloadTask> taskList);

    /**
     * Queues any work onto the scheduler's own looper, so callers can run code there instead of on
     * their own thread.
     */
    public void runInSchedulerLooper(Runnable runnable);

    @OnlyForTest
    public void registerIRunnerWatcherForTest(IRunnerWatcherForTest watcher);

}
