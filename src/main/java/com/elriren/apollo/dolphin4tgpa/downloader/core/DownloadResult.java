/*
 * Carries the outcome of a download run: a status plus at most one detail, either an error or a
 * pause reason. Each constructor leaves the other detail null.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

import com.elriren.apollo.dolphin4tgpa.downloader.DownloadErrorDetail;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadStatus;
import com.elriren.apollo.dolphin4tgpa.downloader.PauseReason;

/**
 * Fields are final, so a result cannot change after it is built.
 */
class DownloadResult {
    public final DownloadStatus status;
    public final DownloadErrorDetail error;
    /**
     * Holds the pause reason given to the second constructor; the other constructors leave it
     * null.
     */
    public final PauseReason cancelReason;

    public DownloadResult(DownloadStatus status, DownloadErrorDetail error) {
        this.status = status;
        this.error = error;
        this.cancelReason = null;
    }

    public DownloadResult(DownloadStatus status, PauseReason cancelReason) {
        this.status = status;
        this.error = null;
        this.cancelReason = cancelReason;
    }

    public DownloadResult(DownloadStatus status) {
        this.status = status;
        this.error = null;
        this.cancelReason = null;
    }

    @Override
    public String toString() {
        return "status=" + status  + ", error=" + error + ", cancelReason=" + cancelReason;
    }
}
