/*
 * Drives one DownloadTask: start begins it, pause stops it with a PauseReason, and destroy tears
 * it down. Outcomes reach the Callback passed to setCallback, which reports a failure with its
 * error detail, a success, or a pause with its reason.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

import com.elriren.apollo.dolphin4tgpa.downloader.DownloadErrorDetail;
import com.elriren.apollo.dolphin4tgpa.downloader.NotProguard;
import com.elriren.apollo.dolphin4tgpa.downloader.PauseReason;

@NotProguard
public interface IDownloadRunner {

    public void setCallback(Callback callback);

    public DownloadTask getDownloadTask();

    public void start();

    public void pause(PauseReason pauseReason);

    public void destroy();

    /**
     * Each callback method receives both the runner and its task, so one listener can tell several
     * runners apart.
     */
    @NotProguard
    public interface Callback {
        void onRunnerFailed(IDownloadRunner downloadRunner, DownloadTask downloadTask,
                            DownloadErrorDetail downloadErrorDetail);

        void onRunnerOk(IDownloadRunner downloadRunner, DownloadTask downloadTask);

        void onRunnerPause(IDownloadRunner downloadRunner, DownloadTask downloadTask,
                           PauseReason pauseReason);
    }
}
