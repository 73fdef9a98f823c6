package com.zalvetra.webview;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The web view the game shows over the engine's view: the engine opens a page in it (OpenWebUI),
 * the page's uniwebview:// links go to ZalvetraJsBridge, and the engine's answers come back through
 * the *_CallBack methods. Closing only hides it (FakeCloseWebUI), so the page keeps its state.
 */
public class WebViewEx {
    private static final String TAG = "WebViewEx";
    /** The page is shown. */
    public boolean m_bInWebView;
    /** It was opened by the engine, which then hears of the page's calls. */
    public boolean m_bInUnity;
    /** The page's home tab is shown (SetHome), or its subscription tab (SetSubscibe). */
    public boolean m_bHome;
    private final Activity activity;
    private final FrameLayout root;
    private final WebView webView;
    private final ProgressBar loading;
    private final ZalvetraJsBridge bridge = new ZalvetraJsBridge();

    public static void MyLog(String msg) {
        Log.i(TAG, msg);
    }

    public WebViewEx(Activity activity) {
        this.activity = activity;
        root = new FrameLayout(activity);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (bridge.canResolved(url)) {
                    bridge.parseMessage(url);
                    return true;
                }
                return false;
            }
        });
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loading = new ProgressBar(activity);
        loading.setVisibility(View.GONE);
        root.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        root.setBackgroundColor(Color.BLACK);
        bridge.Init(webView, activity, this);
    }

    public WebView getWebView() {
        return webView;
    }

    /** Shows the web view over the activity and loads url (the engine's call). */
    public void OpenWebUI(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (root.getParent() == null) {
                    activity.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                root.setVisibility(View.VISIBLE);
                m_bInWebView = true;
                m_bInUnity = true;
                webView.loadUrl(url);
            }
        });
    }

    public void FakeCloseWebUI() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                root.setVisibility(View.GONE);
                m_bInWebView = false;
            }
        });
    }

    public void SetHome() {
        m_bHome = true;
    }

    public void SetSubscibe() {
        m_bHome = false;
    }

    public void SetLoadingUI(final boolean show) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** The engine's answers to the page's CheckWifi, IsBgSoundPlay and GetUserInfo. */
    public void CheckWifi_CallBack(int result) {
        bridge.CheckWifi_CallBack(result);
    }

    public void IsBgSoundPlay_CallBack(int result) {
        bridge.IsBgSoundPlay_CallBack(result);
    }

    public void GetUserInfo_CallBack(String result) {
        bridge.GetUserInfo_CallBack(result);
    }
}
