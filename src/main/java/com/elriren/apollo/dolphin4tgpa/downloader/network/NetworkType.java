/*
 * Network categories a policy reports; DownloadNetworkPolicy produces all but QUEEN.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.network;

public enum NetworkType {
    NO_NETWORK,
    WIFI,
    MOBILE,
    QUEEN,
    UNKNOWN
}
