/*
 * A worker is a Runnable that downloads for one worker id and reports through three callbacks. The
 * result callback receives the final DownloadResult or a slice error. The progress callback
 * receives slice updates and downloaded counts. The detect callback turns a connection response
 * and URL into a DownloadSlice. stopWorker halts the worker with a PauseReason, and getResult,
 * getSummary and getWorkerRunPath expose what happened.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

import com.elriren.apollo.dolphin4tgpa.downloader.DownloadErrorDetail;
import com.elriren.apollo.dolphin4tgpa.downloader.PauseReason;
import com.elriren.apollo.dolphin4tgpa.downloader.network.IDownloadConnection;
import com.elriren.apollo.dolphin4tgpa.downloader.slice.DownloadSlice;

public interface IDownloadWorker extends Runnable {

    public void setDownloadResultCallback(IDownloadResultCallback resultCallback);

    public void setDownloadDetectCallback(IDownloadDetectCallback detectCallback);

    public void setDownloadProgressCallback(IDownloadProgressCallback progressCallback);

    public void setDownloadLimitedSpeed(long limitedSpeedBytes);

    public int getWorkerId();

    public DownloadResult getResult();

    public void stopWorker(PauseReason pauseReason);


    public void destroyWorker();

    public DownloadWorkerSummary getSummary();

    public interface IDownloadResultCallback {
        public void onDownloadResult(int workerId, DownloadResult result);

        public void onTryDownloadSliceError(IDownloadWorker worker,
                                            DownloadErrorDetail downloadErrorDetail);
    }

    public interface IDownloadProgressCallback {

        public void onDownloadSliceUpdate(int workerId, DownloadSlice slice);

        public void onDownloadProgressChanged(int workerId, long downloaded);
    }

    public interface IDownloadDetectCallback {

        /**
         * Unlike the other callbacks, this one returns a value, so the worker gets back the slice
         * chosen from the response it passes in.
         */
        public DownloadSlice onDownloadDetectResult(IDownloadWorker worker,
                                                    IDownloadConnection.IResponse response, String url);
    }

    public StringBuffer getWorkerRunPath();
}
