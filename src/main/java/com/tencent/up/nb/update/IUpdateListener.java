package com.tencent.up.nb.update;

/**
 * Results of an IUpdateManager: the package query, and the package download.
 */
public interface IUpdateListener {
    void onRequestResult(boolean succ, boolean useNB);

    void onDownloadResult(boolean succ);
}
