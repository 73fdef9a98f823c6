/*
 * Wraps a WebView in a FrameLayout so Hippy can place it as a native view, and reports page loads
 * to the script side as onStartNavigation, onFinishNavigation and onNavigationError events. The
 * loadState bitmask, shared by the WebViewClient callbacks, makes each load send one start event
 * and at most one finish or error event even when the engine repeats callbacks. URLs matching a
 * registered prefix are handed to an external activity instead of being loaded, with an optional
 * fallback page. Touches also go to Hippy's gesture dispatcher.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.nb.component.webview.TxWebView;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.HippyViewEvent;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class NBWebView extends FrameLayout implements HippyViewBase {

    private static final String TAG = "NBWebView";
    private WebView mWebView;
    private NativeGestureDispatcher mGestureDispatcher;
    private boolean loadFailed = false;
    /**
     * Maps a URL prefix to a fallback page loaded when no activity can open such a URL; an empty
     * value means no fallback.
     */
    private final Map<String, String> schemas = new HashMap<>();
    /**
     * One map object is filled on every error and sent with the error event, rather than a new one
     * each time.
     */
    private final HippyMap loadErrorMaps = new HippyMap();

    /**
     * START is set while a load runs and is then replaced by FAIL or END; for example a start
     * gives 0x01, a finish turns it into 0x04, and the next start clears FAIL and END before
     * setting 0x01 again.
     */
    private static final int STATE_LOADING_START = 0x01;
    private static final int STATE_LOADING_FAIL = 0x02;
    private static final int STATE_LOADING_END = 0x04;
    private int loadState = 0x00;

    public NBWebView(Context context) {
        super(context);
        // The app's current context, when present, is preferred over the one Hippy passes in; the
        // same preference decides which context launches external URLs.
        Context ctx = GRobotApplication.getInstance().getCurrContext();
        if (ctx != null) {
            mWebView = new TxWebView(ctx);
        } else {
            mWebView = new TxWebView(context);
        }
        addView(mWebView);
        initWebView();
        Log.e(TAG, "是否开启硬件加速" + mWebView.isHardwareAccelerated());
        // Default prefixes with no fallback page; addJumpItem can add more or give these a
        // fallback.
        schemas.put("mailto:", "");
        schemas.put("mqqapi:", "");
        schemas.put("weixin:", "");
    }

    private void initWebView() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The first matching prefix handles the URL; HashMap order is not fixed, so
                // overlapping prefixes have no set priority.
                for (Map.Entry<String, String> entry : schemas.entrySet()) {
                    if ((url.startsWith(entry.getKey()))) {
                        TLog.d(TAG, "shouldOverrideUrlLoading, state=" + loadState);
                        // If a load is still running, handing the URL to another app counts as its
                        // end, so the script side still gets onFinishNavigation.
                        if ((loadState & STATE_LOADING_END) != STATE_LOADING_END
                                && (loadState & STATE_LOADING_FAIL) != STATE_LOADING_FAIL
                                && (loadState & STATE_LOADING_START) == STATE_LOADING_START) {
                            HippyViewEvent event = new HippyViewEvent("onFinishNavigation");
                            event.send(NBWebView.this, new HippyMap());
                            loadState &= ~STATE_LOADING_START;
                            loadState |= STATE_LOADING_END;
                        }
                        try {
                            Uri uri = Uri.parse(url);
                            Context context = GRobotApplication.getInstance().getCurrContext();
                            if (context != null) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            } else {
                                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                            return true;
                        } catch (Exception e) {
                            TLog.d(TAG, "start act error, ex=" + e.getMessage());
                            if (!TextUtils.isEmpty(entry.getValue())) {
                                view.loadUrl(entry.getValue());
                            }
                            return true;
                        }
                    }
                }
                // No prefix matched, so the web view loads the URL itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A start while a load is already marked running sends nothing; otherwise FAIL and
                // END from the previous load are cleared first.
                if ((loadState & STATE_LOADING_START) != STATE_LOADING_START) {
                    if ((loadState & STATE_LOADING_FAIL) == STATE_LOADING_FAIL) {
                        loadState &= ~STATE_LOADING_FAIL;
                    }
                    if ((loadState & STATE_LOADING_END) == STATE_LOADING_END) {
                        loadState &= ~STATE_LOADING_END;
                    }
                    HippyViewEvent event = new HippyViewEvent("onStartNavigation");
                    event.send(NBWebView.this, new HippyMap());
                    loadState |= STATE_LOADING_START;
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Finish is reported only for a running load that has not already failed or ended;
                // state 0x01 becomes 0x04, while a finish after an error (0x02) sends nothing.
                if ((loadState & STATE_LOADING_FAIL) != STATE_LOADING_FAIL
                        && (loadState & STATE_LOADING_END) != STATE_LOADING_END
                        && (loadState & STATE_LOADING_START) == STATE_LOADING_START) {
                    HippyViewEvent event = new HippyViewEvent("onFinishNavigation");
                    event.send(NBWebView.this, new HippyMap());
                    loadState &= ~STATE_LOADING_START;
                    loadState |= STATE_LOADING_END;
                }
            }
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                TLog.e(TAG, "onReceivedError, error = " + description);

                // Error details are recorded on every call, but onNavigationError is sent once per
                // running load, and moving START to FAIL keeps the later onPageFinished silent.
                loadErrorMaps.pushString("url", TextUtils.isEmpty(failingUrl) ? "" : failingUrl);
                loadErrorMaps.pushString("desc", TextUtils.isEmpty(description) ? "" : description);
                loadErrorMaps.pushInt("code", errorCode);
                if ((loadState & STATE_LOADING_END) != STATE_LOADING_END
                        && (loadState & STATE_LOADING_FAIL) != STATE_LOADING_FAIL
                        && (loadState & STATE_LOADING_START) == STATE_LOADING_START) {
                    HippyViewEvent event = new HippyViewEvent("onNavigationError");
                    event.send(NBWebView.this, loadErrorMaps);
                    loadState &= ~STATE_LOADING_START;
                    loadState |= STATE_LOADING_FAIL;
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            View myVideoView;
            View myNormalView;
            IX5WebChromeClient.CustomViewCallback callback;

            @Override
            public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
                // 在当前WebView中打开新窗口
                WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
                // The new window's transport gets this same web view, so a page's request for a
                // new window opens here.
                transport.setWebView(webView);
                message.sendToTarget();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsConfirm(webView, url, message, jsResult);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                super.onShowCustomView(view, customViewCallback);

            }

            @Override
            public void onHideCustomView() {
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
                if (myVideoView != null) {
                    ViewGroup group = (ViewGroup) myVideoView.getParent();
                    group.removeView(myVideoView);
                }
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsAlert(null, url, message, jsResult);
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

            }
        });
        configWebView(mWebView);
    }

    private void configWebView(WebView mWebView) {
        // Hides scrollbars and turns off multiple windows; the video settings and scrollbar fading
        // apply only when the X5 extension is present.
        if (mWebView != null) {
            mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.getSettings().setSupportMultipleWindows(false);
            if (mWebView.getX5WebViewExtension() != null) {
                Bundle data = new Bundle();
                data.putBoolean("standardFullScreen", true);
                data.putBoolean("supportLiteWnd", false);
                data.putInt("DefaultVideoScreen", 1);
                mWebView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
                mWebView.getX5WebViewExtension().setScrollBarFadingEnabled(false);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event counts as consumed if either the default handling or the Hippy gesture
        // dispatcher consumes it; the dispatcher sees every event either way.
        boolean ret = super.onTouchEvent(event);
        if (mGestureDispatcher != null) {
            ret = ret | mGestureDispatcher.handleTouchEvent(event);
        }
        return ret;
    }

    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        return mGestureDispatcher;
    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher dispatcher) {
        mGestureDispatcher = dispatcher;
    }

    public void loadUrl(final String url) {
        mWebView.loadUrl(url);
    }

    public void addJumpItem(String prefix, String url) {
        // A later call with the same prefix replaces its fallback page.
        schemas.put(prefix, url);
    }
}
