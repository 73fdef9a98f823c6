/*
 * Stand-in for the X5 WebView of the maker's TBS SDK: the answer to a page's alert or confirm.
 */
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();

    void cancel();
}
