/*
 * Stand-in for the X5 WebView of the maker's TBS SDK: the X5 core's own settings of a web view. Only
 * an X5 core has them; the system WebView here has none (WebView.getX5WebViewExtension() is null).
 */
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

public interface IX5WebViewExtension {
    Object invokeMiscMethod(String method, Bundle data);

    void setScrollBarFadingEnabled(boolean enabled);
}
