/*
 * Hosts the web video page inside the game's view. init creates a WebView placed by the GameBean
 * rectangle and configures it, then setData loads the URL signed by MsdkUtils and records its
 * host. Navigation stays in the WebView only for that host; other hosts and the weixin: and
 * mqqapi: schemes are handed to other apps. hasLoad is set when a page finishes loading and
 * cleared on navigation and exit, so start only sends nativeStart to a loaded page, while stop and
 * exit go through the TMESJSReceiver bridge installed by initWebView.
 */
package com.tencent.tmes.mix.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.msdk.WeGame;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tme.log.TMELog;
import com.tencent.tmes.mix.base.AbstractVideoMixView;
import com.tencent.tmes.mix.base.Globals;
import com.tencent.tmes.mix.base.MixVideoEntryBean;

public class WebViewMgr extends AbstractVideoMixView {
    private static final String TAG = "WebViewMgr";
    /**
     * True only between a page's onPageFinished and the next navigation attempt or exit; start
     * checks it.
     */
    private boolean hasLoad = false;

    private WebView mWebView;
    private TMESJSReceiver tmesjsReceiver;
    /**
     * Host of the URL loaded in setData; null until then, which makes every link open outside the
     * WebView.
     */
    private String mTrustedHost;

    public WebViewMgr(Context context) {
        super(context);
    }

    private String urlTest = "https://test-web.example/permanent_wzry/esport_tv/index.html?algorithm=v2&version=3.3.25i&timestamp=1658307995&gameid=YOUR_APP_ID&appid=YOUR_APP_ID&openid=YOUR_OPENID&sig=YOUR_SIG&encode=2&msdkEncodeParam=YOUR_MSDK_ENCODE_PARAM&area=4&partition=4032&roleid=YOUR_ROLE_ID&platid=0&appid=YOUR_APP_ID&openid=YOUR_OPENID&userid=&nickname=YOUR_NICKNAME&pf=qq_m_qq-10001-iap-10001-qq-YOUR_APP_ID-YOUR_OPENID&midas_token=YOUR_MIDAS_TOKEN&sourceid=1&wkwebview=1&version=71005200";
    @Override
    public void init() {
        // init must run before setData, which calls loadUrl on the WebView created here; size
        // comes from the GameBean, and the margins give the offset from the parent's top-left
        // corner.
        mWebView = new WebView(getContext());
        // 从GameBean获取坐标和宽高
        int viewWidth = Globals.getGameBeanSafe().viewWidth;
        int viewHeight = Globals.getGameBeanSafe().viewHeight;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        // 原点在屏幕的左上方，使用viewLeft 和 viewTop
        layoutParams.leftMargin = Globals.getGameBeanSafe().viewLeft;
        layoutParams.topMargin = Globals.getGameBeanSafe().viewTop;
        mWebView.setLayoutParams(layoutParams);
        initWebView();
    }

    /**
     * Nothing loads when the signed URL is empty; the trusted host is recorded before loading so
     * the first redirects are already checked against it.
     */
    @Override
    public void setData(MixVideoEntryBean entryBean) {
        // 获取签名后的url
        String url = getUrl(entryBean);
        if (!TextUtils.isEmpty(url)) {
            mTrustedHost = Uri.parse(url).getHost();
            mWebView.loadUrl(url);
        } else {
            TMELog.e(TAG, "setData url is null");
        }
    }

    private String getUrl(MixVideoEntryBean entryBean) {
        // 通过sdk生成签名
        String webMsdkUrl = MsdkUtils.getMSDKUrl(entryBean.getWebVideoUrl());
        // 签名url含有token，不打印
        TMELog.d(TAG, "webMsdkUrl generated");
        return webMsdkUrl;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        if (mWebView == null) {
            return;
        }

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        };
        // Set a background color for the web view
        mWebView.setBackgroundColor(Color.BLACK);
        mWebView.setWebChromeClient(webChromeClient);

        mWebView.setWebViewClient(new WebViewClient() {

            // Returning true means the WebView does not load the URL itself; returning false lets
            // it load normally.
            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Cleared at every navigation attempt, even one handed to another app, so start
                // waits for the next onPageFinished.
                hasLoad = false;
                TMELog.d(TAG, "loading url:" + url);

                // These schemes are parsed as intent URIs; clearing component and selector makes
                // the intent resolve by its data and category, not by a named target. If no app
                // starts, the error is printed and the URL is still consumed.
                if (url.startsWith("weixin:") || url.startsWith("mqqapi:")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // Hosts are compared ignoring case: with a trusted host of "a.example", a link to
                // "b.example" goes to an external viewer via ACTION_VIEW, while "A.EXAMPLE" stays
                // inside.
                String host = Uri.parse(url).getHost();
                if (mTrustedHost == null || !mTrustedHost.equalsIgnoreCase(host)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // Both branches keep the page in this WebView: the marker lets the WebView load it
                // normally, otherwise the URL is loaded explicitly through loadUrl.
                boolean shouldOpenInCurrentPage = url.contains("open_in_current_page=true");
                if (shouldOpenInCurrentPage) {
                    // do nothing
                    return false;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                try {
                    // An empty URL leaves hasLoad unchanged; otherwise start runs here, so
                    // nativeStart is sent after each finished page load.
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    hasLoad = true;
                    // 页面加载完成后尝试触发start
                    start();
                    TMELog.d(TAG, "onPageFinished " + webView.getTitle());
                } catch (Exception e) {
                    TMELog.e(TAG, "onPageFinished exception");
                }
            }
        });

        // Removes bridge objects that some system WebView versions register by default, leaving
        // TMESJSReceiver as the page's bridge.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");

        // Registered under the name TMESJSReceiver, so page scripts reach it as
        // window.TMESJSReceiver.callNativeEvent(...).
        tmesjsReceiver = new TMESJSReceiver(mWebView);
        // 与前端交互使用的JS接口
        mWebView.addJavascriptInterface(tmesjsReceiver, "TMESJSReceiver");

        WebSettings webSetting = mWebView.getSettings();
        // Text zoom fixed at 100 keeps page text from following the system font scale.
        webSetting.setTextZoom(100);
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setDisplayZoomControls(false);
        // Lets the video start without a tap on the page.
        webSetting.setMediaPlaybackRequiresUserGesture(false);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE puts no practical cap on the app cache size.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(getContext().getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(getContext().getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(getContext().getDir("geolocation", 0).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置 User-Agent 添加 MSDK声明
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " MSDK/" + WeGame.getInstance().getMSDKVersion());

        // The sync manager instance has to exist before getInstance can return it for the sync
        // call.
        CookieSyncManager.createInstance(getContext());
        CookieSyncManager.getInstance().sync();

        // The X5 extension is present only when the TBS core is in use; the result is only logged.
        if (mWebView.getX5WebViewExtension() != null) {
            TMELog.d(TAG, "Using Tbs webview core");
            TMELog.d(TAG, "Tbs core version : " + WebView.getTbsCoreVersion(getContext()));
            TMELog.d(TAG, "Tbs sdk version : " + WebView.getTbsSDKVersion(getContext()));
        } else {
            TMELog.d(TAG, "Using System webview core");
        }
        TMELog.d(TAG, "Tbs useragent : " + webSetting.getUserAgentString());

        try {
            // Add chrome resources if needed
            WebViewResourceHelper.addChromeResourceIfNeeded(getContext());
        } catch (Exception e) {
            TMELog.d(TAG, "addChromeResourceIfNeeded : " + e.getMessage());
            e.printStackTrace();
        }
    }

    // 生命周期onDestroy后销毁
    @Override
    public void onDestroyed() {
        // The page is stopped, JavaScript disabled and history cleared before destroy; the field
        // is nulled afterwards so getView returns null.
        if (mWebView != null) {
            mWebView.stopLoading();
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        mWebView = null;
        hasLoad = false;
    }

    @Override
    public View getView() {
        return mWebView;
    }
    @Override
    public void onStarted(){
    }
    @Override
    public void onPaused(){
    }
    @Override
    public void onResumed(){
    }
    @Override
    public void onStopped(){
    }

    /**
     * Sends nativeStart only once the bridge exists and a page has finished loading; earlier calls
     * are dropped, not queued.
     */
    @Override
    public void start() {
        if (tmesjsReceiver != null && hasLoad) {
            tmesjsReceiver.callJsNativeStartFun();
        }
    }

    @Override
    public void stop() {
        if (tmesjsReceiver != null) {
            tmesjsReceiver.callJsNativeStopFun();
        }
    }

    /**
     * hasLoad is cleared so a later start sends nothing until another page finishes loading.
     */
    @Override
    public void exit() {
        if (tmesjsReceiver != null) {
            tmesjsReceiver.callJsNativeExitFun();
        }
        hasLoad = false;
    }
}
