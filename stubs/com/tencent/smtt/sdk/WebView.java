/*
 * Stand-in for the X5 WebView of the maker's TBS SDK (com.tencent.smtt.sdk.WebView): a WebView over
 * android.webkit. Static members such as setDataDirectorySuffix are android.webkit.WebView's.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
