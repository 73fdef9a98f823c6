/*
 * Drives web overlays for a Unity game on Android. tvWebHelper takes a method name and a JSON
 * string from the game and routes them to private handlers that open, frame, show, hide, reload,
 * script or close a TVWebView on the current activity's decor view. Each handler finds its view by
 * the JSON "tag", which is stored on the view with a "TvWeb_" prefix, so the game must use the
 * same tag string from open to close. Closed views can be kept in an optional TVWebCacheManager
 * that only setCacheLimit creates; until then every cache step is skipped. sendToUnity carries
 * results back to the game and echoes the request's tag.
 */
package com.tencent.tv.core.web

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.tencent.tv.core.TVSDK
import com.tencent.tv.core.log.TVLog
import com.tencent.tv.core.utils.getSoftValue
import com.unity3d.player.UnityPlayer
import org.json.JSONObject

object TVJSUtils {

    private const val TAG = "TVJSUtils"
    const val KEY_EVENT_JS_BRIDGE = "JsToUnity"
    const val KEY_EVENT_CLOSE = "WebClosed"

    private const val KEY_UPDATE_FRAME = "UpdateFrame"
    private const val KEY_CLOSE_WEB = "CloseWeb"
    private const val KEY_OPEN_WEB = "OpenWeb"
    private const val KEY_SHOW_WEB = "ShowWeb"
    private const val KEY_HIDE_WEB = "HideWeb"
    private const val KEY_RELOAD_WEB = "ReloadWeb"
    private const val KEY_SEND_TO_JS = "SendToJs"
    private const val KEY_CLOSE_ALL_WEB = "CloseAllWeb"
    private const val KEY_REMOVE_CACHE = "RemoveCache"


    private const val KEY_URL = "url"
    private const val KEY_WIDTH = "width"
    private const val KEY_HEIGHT = "height"
    private const val KEY_LEFT = "left"
    private const val KEY_TOP = "top"
    private const val KEY_INDEX = "index"
    private const val KEY_BACKGROUND_COLOR = "backgroundColor"

    private const val KEY_SHOW_CLOSE = "showClose"

    private const val KEY_TO_JS_METHOD = "toJsMethod"
    private const val KEY_TO_JS_PARAMS = "toJsParams"
    private const val KEY_TAG = "tag"

    private const val KEY_IS_RELOAD = "isReload"

    private const val KEY_NEED_ADD_CACHE = "needAddCache"

    /**
     * Stays null until setCacheLimit runs, and every cache call below goes through ?., so until
     * then it does nothing. Calling setCacheLimit again drops every view cached so far.
     */
    private var tvWebCacheManager: TVWebCacheManager? = null

    /**
     * 设置缓存数量
     */
    fun setCacheLimit(limit: Int) {
        tvWebCacheManager = TVWebCacheManager(limit)
    }

    /**
     * Reply path to the game. params is the original request JSON: its gameCallObjName and
     * gameCallObjMethod pick the receiver, and its tag is copied into param so the game can tell
     * which web answered. A malformed params string is logged and nothing is sent.
     */
    fun sendToUnity(params: String, method: String, param: JSONObject) {
        TVLog.d(
            TAG, "params == $param" +
                    "\nmethod == $method" +
                    "\nparam == $param"
        )
        try {
            val paramsJson = JSONObject(params)
            val gameCallObjName = paramsJson.optString("gameCallObjName")
            val gameCallObjMethod = paramsJson.optString("gameCallObjMethod")
            param.put("tag", paramsJson.optString("tag"))
            TVSDK.sendToUnity(gameCallObjName, gameCallObjMethod, "tvWebHelper", method, param)
        } catch (e: Throwable) {
            TVLog.e(TAG, "sendToUnity exception", e)
        }
    }

    fun tvWebHelper(method: String?, params: String?) {
        TVLog.d(TAG, "method == $method\nparams == $params")
        // A null or unknown method name falls through to the empty else and is ignored;
        // CloseAllWeb is the only case that does not read params.
        when (method) {
            KEY_UPDATE_FRAME -> {
                updateFrame(params)
            }
            KEY_OPEN_WEB -> {
                openWeb(params)
            }
            KEY_CLOSE_WEB -> {
                closeWeb(params)
            }
            KEY_SHOW_WEB -> {
                showWeb(params)
            }
            KEY_HIDE_WEB -> {
                hideWeb(params)
            }
            KEY_RELOAD_WEB -> {
                reload(params)
            }
            KEY_SEND_TO_JS -> {
                sendToJs(params)
            }
            KEY_CLOSE_ALL_WEB -> {
                releaseAllWeb()
            }
            KEY_REMOVE_CACHE -> {
                removeCache(params)
            }
            else -> {

            }
        }
    }

    /**
     * Needs a non-empty toJsMethod. A missing or unparsable toJsParams still sends the call with
     * no arguments, e.g. javascript:fn().
     */
    private fun sendToJs(params: String?) {
        if (params.isNullOrEmpty()) return
        val jsonParams = kotlin.runCatching {
            JSONObject(params)
        }.getOrNull()
        if (jsonParams == null) return
        val toJsMethod = jsonParams.optString(KEY_TO_JS_METHOD)
        if (toJsMethod.isEmpty()) return
        val toJsParams = kotlin.runCatching {
            JSONObject(jsonParams.optString(KEY_TO_JS_PARAMS))
        }.getOrNull()
        val js = StringBuilder()
        js.append("javascript:")
            .append(toJsMethod)
            .append("(")
        // Arguments are read from keys "0", "1", … and stop at the first missing index. For
        // example, {"0":1,"1":true} gives javascript:fn(1,true). Each value goes in as script
        // source, so the game sends a string argument already quoted, e.g. "'mvp'".
        var index = 0
        while (toJsParams != null && toJsParams.has(index.toString())) {
            if (index > 0) js.append(",")
            js.append(toJsParams[index.toString()])
            index++
        }
        js.append(")")
        val tag = jsonParams.optString(KEY_TAG)
        // findWebView only sees views attached to the window, so a view held in the cache is
        // looked up there without being removed, which lets script reach a closed but cached page.
        val webView = findWebView(params) ?: tvWebCacheManager?.getCache(tag)
        if (webView != null) {
            webView.loadUrl(js.toString())
        } else {
            TVLog.d(TAG, "sendToJs webView is null")
        }
    }

    /**
     * Picks a view in this order: one already attached with this tag, then one taken out of the
     * cache, else a new TVWebView. Only the new one loads the url, so reused views keep their
     * current page.
     */
    private fun openWeb(params: String?) {
        val json = try {
            JSONObject(params ?: "")
        } catch (e: Throwable) {
            TVLog.e(TAG, "openWeb exception", e)
            null
        }
        if (json == null) return
        val root = UnityPlayer.currentActivity?.window?.decorView?.rootView
        val parent: ViewGroup = root as? ViewGroup ?: return
        val tag = json.optString(KEY_TAG)
        if (tag.isEmpty()) return
        // The view is inserted at childCount - index, so 0 puts it on top of every child and 1
        // puts it just under the topmost one; with 3 children, index 1 gives position 2.
        val index = json.optInt(KEY_INDEX, 0)
        var webView = findWebView(params)
        var newWeb = false
        // An attached view is detached first because Android refuses to add a view that still has
        // a parent; adding it again also moves it to the requested layer.
        if (webView != null) {
            (webView.parent as? ViewGroup)?.removeView(webView)
            parent.addView(
                webView,
                parent.childCount - index,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
        } else {
            // 检查是否缓存池中有web
            webView = tvWebCacheManager?.getCache(tag, true)
            if (webView != null) {
                parent.addView(
                    webView,
                    parent.childCount - index,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
            } else {
                newWeb = true
                webView = TVWebView(parent.context)
                // findWebView searches for this prefixed tag, so it must be set before any later
                // lookup.
                webView.tag = formatTag(tag)
                parent.addView(
                    webView,
                    parent.childCount - index,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
            }
        }
        webView.jsReceiver.setUnityParams(getSoftValue(params))
        // Runs after the view is attached because showWeb finds the view by tag in the window; it
        // applies the frame, background and close button from the same params.
        showWeb(params)
        if (newWeb) webView.loadUrl(json.optString(KEY_URL))
    }

    /**
     * The view is detached whatever the JSON says. It is kept for reuse only when needAddCache is
     * 1, and then under the raw tag, which matches the raw-tag cache lookups in openWeb, sendToJs
     * and reload.
     */
    private fun closeWeb(params: String?) {
        val json = kotlin.runCatching {
            JSONObject(params ?: "")
        }.getOrNull()
        val webView = findWebView(params)
        if (webView != null) {
            TVLog.d(TAG, "closeWeb webView is ${webView.tag}")
            (webView.parent as? ViewGroup)?.removeView(webView)
            // 删除后要不要加入到缓存
            if (json != null && json.optInt(KEY_NEED_ADD_CACHE) == 1) {
                tvWebCacheManager?.addCache(getSoftValue(json.optString(KEY_TAG)), webView)
            }
        } else {
            TVLog.w(TAG, "closeWeb webView is null")
        }
    }

    /**
     * A missing or zero width keeps whatever layout the view already has, such as openWeb's
     * MATCH_PARENT, and ignores height, left and top. A positive width sets a fixed box offset by
     * the left and top margins.
     */
    private fun showWeb(params: String?) {
        val json = try {
            JSONObject(params ?: "")
        } catch (e: Throwable) {
            TVLog.e(TAG, "showWeb exception", e)
            null
        }
        if (json == null) {
            return
        }
        val webView = findWebView(params)
        if (webView != null) {
            val width = json.optInt(KEY_WIDTH)
            val height = json.optInt(KEY_HEIGHT)
            val left = json.optInt(KEY_LEFT)
            val top = json.optInt(KEY_TOP)
            // showClose must be exactly 1; a missing key reads as 0 and hides the close view.
            webView.showCloseView(json.optInt(KEY_SHOW_CLOSE) == 1)
            val backgroundColor = json.optString(KEY_BACKGROUND_COLOR)
            // A missing or unparsable backgroundColor makes parseColor throw, so the fixed default
            // is used instead; a value such as "#80000000" gives half-transparent black.
            val color = runCatching {
                Color.parseColor(backgroundColor)
            }.getOrDefault(0xFF1E3957.toInt())// 默认颜色
            webView.setBackgroundColor(color)
            if (width > 0) {
                val lp = FrameLayout.LayoutParams(width, height)
                lp.leftMargin = left
                lp.topMargin = top
                webView.layoutParams = lp
            }
            webView.visibility = View.VISIBLE
        } else {
            TVLog.d(TAG, "showWeb webView is null")
        }
    }

    /**
     * Runs the same frame, colour and visibility steps as showWeb. In addition, isReload == 1
     * reloads the current page in place, unlike reload, which loads a given url.
     */
    private fun updateFrame(params: String?) {
        val json = try {
            JSONObject(params ?: "")
        } catch (e: Throwable) {
            TVLog.e(TAG, "updateFrame exception", e)
            null
        }
        if (json == null) {
            return
        }
        val webView = findWebView(params)
        if (webView != null) {
            val width = json.optInt(KEY_WIDTH)
            val height = json.optInt(KEY_HEIGHT)
            val left = json.optInt(KEY_LEFT)
            val top = json.optInt(KEY_TOP)
            webView.showCloseView(json.optInt(KEY_SHOW_CLOSE) == 1)
            val backgroundColor = json.optString(KEY_BACKGROUND_COLOR)
            val color = runCatching {
                Color.parseColor(backgroundColor)
            }.getOrDefault(0xFF1E3957.toInt())// 默认颜色
            webView.setBackgroundColor(color)
            if (width > 0) {
                val lp = FrameLayout.LayoutParams(width, height)
                lp.leftMargin = left
                lp.topMargin = top
                webView.layoutParams = lp
            }
            webView.visibility = View.VISIBLE
            if (json.optInt(KEY_IS_RELOAD) == 1) {
                webView.reload()
            }
        } else {
            TVLog.d(TAG, "showWeb webView is null")
        }
    }

    /**
     * GONE rather than INVISIBLE, so the view takes no layout space; it stays attached and can
     * still be found by a later ShowWeb.
     */
    private fun hideWeb(params: String?) {
        val webView = findWebView(params)
        if (webView != null) {
            webView.visibility = View.GONE
        } else {
            TVLog.d(TAG, "hideWeb webView is null")
        }
    }

    /**
     * Loads the request's url into the attached view or, failing that, into the cached one without
     * taking it out of the cache. Any JSON error is only logged.
     */
    private fun reload(params: String?) {
        try {
            val json = JSONObject(getSoftValue(params))
            val url = json.optString(KEY_URL)
            val tag = json.optString(KEY_TAG)
            val webView = findWebView(params) ?: tvWebCacheManager?.getCache(tag)
            webView?.loadUrl(url)
        } catch (e: Throwable) {
            TVLog.e(TAG, "reload exception", e)
        }
    }

    /**
     * Taking the entry with removal evicts it and drops the returned view; a parse error is
     * ignored without logging.
     */
    private fun removeCache(params: String?) {
        try {
            val json = JSONObject(getSoftValue(params))
            val tag = json.optString(KEY_TAG)
            val removed = tvWebCacheManager?.getCache(tag, true) != null
            if (removed) {
                TVLog.d(TAG, "web $tag  cache remove")
            } else {
                TVLog.d(TAG, "web $tag  no cache")
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Returns null for unparsable JSON, an empty tag or no current activity. findViewWithTag
     * searches the whole decor view tree, so only attached views are found.
     */
    private fun findWebView(params: String?): TVWebView? {
        val json = try {
            JSONObject(params ?: "")
        } catch (e: Throwable) {
            TVLog.e(TAG, "findWebView exception", e)
            null
        }
        if (json == null) {
            return null
        }
        val root = UnityPlayer.currentActivity?.window?.decorView
        val parent: ViewGroup = root as? ViewGroup ?: return null
        val tag = json.optString(KEY_TAG)
        if (tag.isEmpty()) return null
        return parent.findViewWithTag(formatTag(tag))
    }

    private fun formatTag(tag: String) = "TvWeb_${tag}"

    /**
     * Clears the cache first, then removes only direct TVWebView children of the decor view. The
     * views are collected before removal because removing while walking indices would shift later
     * children down and skip some.
     */
    fun releaseAllWeb() {
        tvWebCacheManager?.release()
        val root = UnityPlayer.currentActivity?.window?.decorView
        val parent = root as? ViewGroup ?: return
        val removeList = ArrayList<TVWebView>()
        (0 until parent.childCount).forEach {
            val childAt = parent.getChildAt(it)
            if (childAt is TVWebView) {
                removeList.add(childAt)
            }
        }
        for (view in removeList) {
            parent.removeView(view)
        }
    }

    fun getUserAgent(): String {
        return " MSDK/5.37.100.5358 WZRY_TV"
    }

}
