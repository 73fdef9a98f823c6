package com.tencent.tv.core.web

import android.webkit.JavascriptInterface
import org.json.JSONObject

/**
 * The page's side of a web view, registered as "TGAJSReceiver" and "GameTv". unityParams are the
 * OpenWeb params: they name the Unity receiver and the web view's tag. Only a page on the host of
 * the url the game loaded is heard; a page followed to from it elsewhere is not.
 */
class TVJSReceiver(private val webView: TVWebView) {
    private var params = ""

    val unityParams: String get() = params

    fun setUnityParams(unityParams: String) {
        params = unityParams
    }

    /**
     * A message from the page to the game, sent on as "JsToUnity" with data: the message, as JSON
     * when it is a JSON object, else as text.
     */
    @JavascriptInterface
    fun jsToUnity(message: String?) {
        if (!webView.onGamePage) return
        val data = runCatching { JSONObject(message ?: "") }.getOrElse { message ?: "" }
        TVJSUtils.sendToUnity(params, TVJSUtils.KEY_EVENT_JS_BRIDGE, JSONObject().put("data", data))
    }

    /**
     * The page asks to be closed, as the close button does: the game hears "WebClosed".
     */
    @JavascriptInterface
    fun closeWeb() {
        if (!webView.onGamePage) return
        webView.post { TVJSUtils.sendToUnity(params, TVJSUtils.KEY_EVENT_CLOSE, JSONObject()) }
    }
}
