/*
 * Stand-in for the X5 WebView of the maker's TBS SDK: a value handed back to the app (script
 * results, chosen files).
 */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
