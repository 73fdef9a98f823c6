package com.elriren.apollo.dolphin4tgpa.downloader.network;

/**
 * Whether a network type can carry a download.
 */
public class NetworkDetector {

    /**
     * False only without a network; an UNKNOWN type (no connectivity service to ask) is tried.
     */
    public static boolean checkNetworkConnectivity(NetworkType networkType) {
        return networkType != null && networkType != NetworkType.NO_NETWORK;
    }
}
