package com.elriren.apollo.dolphin4tgpa.downloader.core;

/**
 * On which networks a task may download: WIFI waits on mobile data (and resumes on Wi-Fi),
 * ALL_NETWORK downloads on any network, ONLY_WIFI only ever on Wi-Fi. The task table stores it by
 * its ordinal.
 */
public enum NetworkPolicy {
    WIFI,
    ALL_NETWORK,
    ONLY_WIFI;

    /**
     * The policy stored as this ordinal; WIFI, the task default, for a value out of range.
     */
    public static NetworkPolicy intToNetworkPolicy(int value) {
        NetworkPolicy[] values = values();
        return value >= 0 && value < values.length ? values[value] : WIFI;
    }
}
