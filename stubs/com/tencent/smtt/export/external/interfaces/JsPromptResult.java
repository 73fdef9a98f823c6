/*
 * Stand-in for the X5 WebView of the maker's TBS SDK: the answer to a page's prompt.
 */
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult extends JsResult {
    void confirm(String result);
}
