package com.elriren.apollo.dolphin4tgpa.downloader;

/**
 * Why a download stopped; the task table stores it by its ordinal.
 */
public enum PauseReason {
    NONE,
    MANUAL,
    AUTO_PAUSE,
    NO_NETWORK,
    REMOVE,
    RESTART;

    /**
     * The reason stored as this ordinal; NONE for a value out of range.
     */
    public static PauseReason intToPauseReason(int value) {
        PauseReason[] values = values();
        return value >= 0 && value < values.length ? values[value] : NONE;
    }
}
