/*
 * Stand-in for the X5 WebView of the maker's TBS SDK: the callback of a page's full-screen view.
 */
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
