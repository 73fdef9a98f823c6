/*
 * Stand-in for the X5 WebView of the maker's TBS SDK: a request the web view is about to make.
 */
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();
}
