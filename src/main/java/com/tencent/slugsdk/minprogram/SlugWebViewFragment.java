package com.tencent.slugsdk.minprogram;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

/**
 * One page of a mini program: a local page of the unpacked mini program (a file path, with its
 * query), or a web page (isCDNPage). It calls the page's hooks: onPageShow when it finishes loading
 * or comes back on top, onPageHide when another page covers it, and the app's onAppLaunch when the
 * first page of the mini program has loaded. It counts the time the page was shown.
 */
public class SlugWebViewFragment extends Fragment {
    public boolean isReplacePage;
    public boolean isCDNPage;
    public long pageShowStartTime;
    public long replacePageStayTime;
    public long pageStayTime;
    private SlugMiniProgramActivity activity;
    private String pageUrl;
    private SlugWebView webView;
    private SlugWebChromeClient chromeClient;
    private boolean pageCovered;

    public SlugWebViewFragment() {
    }

    public void init(SlugMiniProgramActivity activity, String url) {
        this.activity = activity;
        this.pageUrl = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = (SlugMiniProgramActivity) getActivity();
        }
        webView = new SlugWebView(activity);
        chromeClient = new SlugWebChromeClient(activity, webView, this);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (activity.launchPending) {
                    activity.launchPending = false;
                    webView.callHook(webView.onAppLaunchCallbackId);
                }
                if (!pageCovered) {
                    long now = SystemClock.uptimeMillis();
                    if (pageShowStartTime > 0) {
                        pageStayTime += now - pageShowStartTime;
                    }
                    pageShowStartTime = now;
                    webView.callHook(webView.onPageShowCallbackId);
                }
            }
        });
        if (pageUrl != null) {
            webViewLoadPage(pageUrl);
        }
        return webView;
    }

    public SlugWebView getWebView() {
        return webView;
    }

    SlugWebChromeClient getChromeClient() {
        return chromeClient;
    }

    /** Loads a page: a local page's file path, or a web page's URL. */
    public void webViewLoadPage(String url) {
        pageUrl = url;
        if (webView != null) {
            webView.loadUrl(url.startsWith(File.separator) ? "file://" + url : url);
        }
    }

    /** The page's path within the mini program (less its query), or a web page's URL. */
    public String getPagePath() {
        if (pageUrl == null || isCDNPage) {
            return pageUrl;
        }
        String path = pageUrl.contains("?") ? pageUrl.substring(0, pageUrl.indexOf('?')) : pageUrl;
        String appDir = MinProgramConfig.localminiprogramDir + File.separator + activity.miniProgramAppid + File.separator;
        return path.startsWith(appDir) ? path.substring(appDir.length()) : path;
    }

    /** covered: another page goes on top of this one; else this page is on top again. */
    public void computedTopFragmentLogic(boolean covered) {
        pageCovered = covered;
        if (webView == null) {
            return;
        }
        if (covered) {
            if (pageShowStartTime > 0) {
                pageStayTime += SystemClock.uptimeMillis() - pageShowStartTime;
                pageShowStartTime = 0;
            }
            webView.callHook(webView.onPageHideCallbackId);
        } else {
            pageShowStartTime = SystemClock.uptimeMillis();
            webView.callHook(webView.onPageShowCallbackId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
        }
    }
}
