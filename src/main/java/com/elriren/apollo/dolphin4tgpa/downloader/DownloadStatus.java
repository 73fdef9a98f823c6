package com.elriren.apollo.dolphin4tgpa.downloader;

/**
 * A download's state, as listeners receive it; the task table stores it by its ordinal.
 */
public enum DownloadStatus {
    NONE,
    CREATE,
    WAITING,
    DELETE,
    RESTART,
    START,
    PROGRESS,
    PAUSE,
    COMPLETE,
    FAILED;

    /**
     * The status stored as this ordinal; NONE for a value out of range.
     */
    public static DownloadStatus intToStatus(int value) {
        DownloadStatus[] values = values();
        return value >= 0 && value < values.length ? values[value] : NONE;
    }
}
