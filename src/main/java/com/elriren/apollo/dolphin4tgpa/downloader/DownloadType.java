package com.elriren.apollo.dolphin4tgpa.downloader;

/**
 * The kind of a download; the task table stores it by its ordinal.
 */
public enum DownloadType {
    NORMAL;

    /**
     * The type stored as this ordinal; NORMAL for a value out of range.
     */
    public static DownloadType intToDownloadType(int value) {
        DownloadType[] values = values();
        return value >= 0 && value < values.length ? values[value] : NORMAL;
    }
}
