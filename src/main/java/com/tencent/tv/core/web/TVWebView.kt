/*
 * Wraps an X5/Tbs WebView in a FrameLayout for a Unity game, adding a close-button overlay and one
 * JS bridge object registered under two names. The init block inflates the layout, builds the
 * close button, creates the receiver, installs chrome and view clients, and applies settings last.
 * loadUrl records the host the game asked for, and onPageStarted records the host of each page as
 * it starts; onGamePage compares the two. Page-finish and alert callbacks hand the WebView to the
 * payment API through the current Unity activity. A load error on a full-size view reveals the
 * close button, whose click sends "WebClosed" to Unity.
 */
package com.tencent.tv.core.web

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.Keep
import com.tencent.midas.api.APMidasPayAPI
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tencent.tv.core.R
import com.tencent.tv.core.log.TVLog
import com.tencent.tmes.mix.utils.DeviceUtils
import com.unity3d.player.UnityPlayer
import org.json.JSONObject

/**
 *
 * Description：使用QQX5Web
 */
@Keep
class TVWebView constructor(context: Context, att: AttributeSet? = null) : FrameLayout(context, att) {
    /**
     * Taken from R.id.tv_real_web in the inflated layout; the `!!` in init means that layout must
     * contain this id.
     */
    private val mWebView: WebView

    @Keep
    interface WebListener {
        fun setTitle(title: String)
    }

    private val viewClient: WebViewClient
    private val chromeClient: FileChooserWebChromeClient
    /**
     * The listener receives each page title from onReceivedTitle; passing null stops title
     * callbacks.
     */
    fun setListener(listener: WebListener?) {
        this.listener = listener
    }

    fun getListener(): WebListener? = listener

    private var listener: WebListener? = null

    /** Host of the page the game opened and of the page shown: the bridge answers only while they match. */
    @Volatile private var gameHost: String? = null
    @Volatile private var pageHost: String? = null
    /**
     * Kotlin's nullable equals treats two nulls as a match, and case is ignored, so "Example.com"
     * and "example.com" match.
     */
    internal val onGamePage get() = pageHost.equals(gameHost, ignoreCase = true)

    /**
     * The replacement WebView takes the parent's layout params and goes in at index 0. Any
     * exception, such as a null parent failing the cast, is swallowed by runCatching.
     */
    private fun resetWebView(webView: WebView) {
        runCatching {
            val parent = webView.parent as ViewGroup
            val layoutParams = parent.layoutParams
            webView.destroy()
            parent.removeView(webView)
            parent.addView(WebView(context), 0, layoutParams)
        }
    }

    private fun initSettings(webView: WebView) {
        // The same receiver is bound under both names, so page script can reach it through either
        // global.
        webView.addJavascriptInterface(jsReceiver, "TGAJSReceiver")
        webView.addJavascriptInterface(jsReceiver, "GameTv")
        val settings = webView.settings
        // A fixed textZoom of 100 stops the system font scale from resizing page text.
        settings.textZoom = 100
        settings.defaultTextEncodingName = "utf-8"
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.builtInZoomControls = true
        settings.useWideViewPort = true
        settings.setSupportMultipleWindows(false)
        settings.displayZoomControls = false
        settings.loadWithOverviewMode = true
        settings.setAppCacheEnabled(true) // 开启h5(apicache)缓存功能
        settings.databaseEnabled = true // 开启数据库缓存H
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true)
        settings.setAppCacheMaxSize(Long.MAX_VALUE)
        // Mode 0 is MODE_PRIVATE; getDir creates each directory under the app's data folder if it
        // is missing.
        val appCachePath = context.getDir("appcache", 0)
        settings.setAppCachePath(appCachePath.path)
        val databasePath = context.getDir("databases", 0)
        settings.databasePath = databasePath.path
        val geolocationDatabasePath = context.getDir("geolocation", 0)
        settings.setGeolocationDatabasePath(geolocationDatabasePath.path)
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND)
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        // The TVJSUtils suffix is appended to the engine's default user agent rather than
        // replacing it.
        settings.userAgentString = settings.userAgentString + TVJSUtils.getUserAgent()
        // createInstance must run before getInstance, or getInstance throws.
        CookieSyncManager.createInstance(context)
        CookieSyncManager.getInstance().sync()
        // A non-null x5WebViewExtension means the X5 core loaded; otherwise the system core is in
        // use. The result is only logged.
        if (webView.x5WebViewExtension != null) {
            TVLog.d(TAG, "Using Tbs webview core")
            TVLog.d(TAG, "Tbs core version : " + WebView.getTbsCoreVersion(context))
            TVLog.d(TAG, "Tbs sdk version : " + WebView.getTbsSDKVersion(context))
        } else {
            TVLog.d(TAG, "Using System webview core")
        }
        TVLog.d(TAG, "Tbs useragent : " + settings.userAgentString)
    }

    fun loadUrl(url: String?) {
        TVLog.d(TAG, "loadUrl url == $url")
        if (url?.startsWith("javascript:") != true) gameHost = Uri.parse(url ?: "").host
        mWebView.loadUrl(url)
    }

    internal val mCloseView: ImageView
    /**
     * GONE rather than INVISIBLE, so the hidden button takes no layout space.
     */
    fun showCloseView(show: Boolean) {
        mCloseView.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun reload() {
        mWebView.reload()
    }

    companion object {
        private const val TAG = "TVWebView"
    }

    val jsReceiver: TVJSReceiver

    init {
        // With attachToRoot true, inflate returns this view, so findViewById searches the newly
        // added children.
        mWebView = LayoutInflater.from(context).inflate(R.layout.web_layout, this, true).findViewById<WebView>(R.id.tv_real_web)!!
        val closeView = ImageView(context)
        closeView.scaleType = ImageView.ScaleType.CENTER_CROP
        closeView.setImageResource(R.drawable.tv_transparent_web_close)
        // The button is 57×28 dp with an 8 dp top margin. It is added after the inflated layout,
        // so it draws above the WebView.
        val params = LayoutParams(DeviceUtils.dip2px(context, 57f), DeviceUtils.dip2px(context, 28))
        params.topMargin = DeviceUtils.dip2px(context, 8)
        addView(closeView, params)
        closeView.visibility = GONE
        // A click does not hide anything. It only sends an empty JSON to Unity, using the
        // receiver's unityParams, and jsReceiver is assigned before any click can happen.
        closeView.setOnClickListener {
            val content = JSONObject()
            TVJSUtils.sendToUnity(jsReceiver.unityParams, "WebClosed", content)
        }
        mCloseView = closeView
        // The receiver must exist before initSettings runs, because initSettings registers it with
        // the WebView.
        jsReceiver = TVJSReceiver(this)
        chromeClient = object : FileChooserWebChromeClient(UnityPlayer.currentActivity) {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                getListener()?.setTitle(title ?: "")
            }


            // If the payment hook returns 0, the alert is cancelled and true is returned, so no
            // dialog appears. A nonzero result or an exception falls through to the default
            // handling.
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult): Boolean {
                runCatching {
                    val currentActivity = UnityPlayer.currentActivity
                    if (currentActivity != null && APMidasPayAPI.h5PayHookX5(currentActivity, view, url, message, result) == 0) {
                        result.cancel()
                        return true
                    }
                }
                return super.onJsAlert(view, url, message, result)
            }


        }

        viewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // A null url or a "weixin"/"mqqapi" link is parsed as an intent URI. Clearing
                // component and selector makes it resolve by action, data and category only. Any
                // failure is swallowed, and true keeps the WebView from loading it.
                if (url == null || url.startsWith("weixin") || url.startsWith("mqqapi")) {
                    runCatching {
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                            addCategory("android.intent.category.BROWSABLE")
                            component = null
                            selector = null
                        }
                        UnityPlayer.currentActivity?.startActivity(intent)
                    }
                    return true
                }
                if (!url.contains("open_in_current_page=true"))
                view?.loadUrl(url)
                return !url.contains("open_in_current_page=true")
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                TVLog.d(TAG, "onPageStarted::" + view.title + "  url is " + url)
                pageHost = Uri.parse(url).host
            }

            override fun onPageFinished(view: WebView, url: String?) {
                TVLog.d(TAG, "onPageFinished::" + view.title + "  url is " + url)
                // Payment init runs only for a non-empty url and only while a Unity activity
                // exists.
                if (!url.isNullOrEmpty()) {
                    runCatching {
                        val currentActivity = UnityPlayer.currentActivity ?: return@runCatching
                        APMidasPayAPI.h5PayInitX5(currentActivity, view)
                    }
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // post defers the check to the UI queue. The button appears only when this view is
                // MATCH_PARENT in both dimensions, so smaller embedded views never show it.
                post {
                    runCatching {
                        if (layoutParams?.width == ViewGroup.LayoutParams.MATCH_PARENT && layoutParams?.height == ViewGroup.LayoutParams.MATCH_PARENT && mCloseView.visibility != VISIBLE) {
                            mCloseView.visibility = VISIBLE
                        }
                    }
                }
            }
        }
        // A transparent background lets whatever is behind this view show through where the page
        // draws nothing.
        mWebView.setBackgroundColor(Color.TRANSPARENT)
        mWebView.setWebChromeClient(chromeClient)
        mWebView.webViewClient = viewClient
        initSettings(mWebView)
    }
}
