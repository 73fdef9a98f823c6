/*
 * Stand-in for the X5 WebView of the maker's TBS SDK: told when a link leads to a download.
 */
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
