/*
 * Stand-in for the X5 WebView of the maker's TBS SDK: why a request failed.
 */
package com.tencent.smtt.export.external.interfaces;

public abstract class WebResourceError {
    public abstract int getErrorCode();

    public abstract CharSequence getDescription();
}
