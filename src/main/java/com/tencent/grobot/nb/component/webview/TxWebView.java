package com.tencent.grobot.nb.component.webview;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * The X5 web view of the NBWebView component.
 */
public class TxWebView extends WebView {
    public TxWebView(Context context) {
        super(context);
    }
}
