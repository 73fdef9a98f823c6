package com.tencent.slugsdk.minprogram;

import android.annotation.SuppressLint;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * A mini program's page. It keeps the page's lifecycle hooks (the callback ids it registered) and
 * calls them.
 */
public class SlugWebView extends WebView {
    public String onPageShowCallbackId;
    public String onPageHideCallbackId;
    public String onAppLaunchCallbackId;
    public String onAppShowCallbackId;
    public String onAppHideCallbackId;

    @SuppressLint("SetJavaScriptEnabled")
    public SlugWebView(SlugMiniProgramActivity activity) {
        super(activity);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        addJavascriptInterface(new MinProgramToJs(activity, this), "MinProgramToJs");
    }

    /** Calls the page's hook registered under callbackId; it stays registered. */
    void callHook(String callbackId) {
        if (callbackId == null || callbackId.isEmpty()) {
            return;
        }
        String id = org.json.JSONObject.quote(callbackId);
        evaluateJavascript("javascript:;if(customBrowserInterface && customBrowserInterface.callbackIds && customBrowserInterface.callbackIds["
                + id + "]){customBrowserInterface.callbackIds[" + id + "]();}", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }
}
