/*
 * Bridges the loaded page and native code. The page calls callNativeEvent with a JSON object whose
 * "event" field picks one of four handlers. Results go back by running a JavaScript function whose
 * name the page supplied in "callbackFun". Each handler stores that name in its own field before
 * working, so a later reply, arriving after an HTTP request or a posted UI task, uses the most
 * recent name for that event. View changes are posted to the WebView, team info is forwarded to
 * Unity through Globals.sendUnity, and the callJsNative methods let the host notify the page.
 */
package com.tencent.tmes.mix.webview;

import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tme.log.TMELog;
import com.tencent.tmes.mix.base.Globals;
import com.tencent.tmes.mix.http.HttpRepos;
import com.tencent.tmes.mix.http.mode.ChannelInfo;
import com.tencent.tmes.mix.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TMESJSReceiver {

    private static final String TAG = "TMEJSReceiver";
    private final WebView mWebView;
    private static final int TYPE_FULLSCREEN = 1;
    private static final int TYPE_HALFSCREEN = 2;
    private String scaleCallbackFun;
    private String getScreenSizeCallbackFun;
    private String getTVInfoCallbackFun;
    /**
     * Captured once in the constructor and not refreshed afterwards; used only as the fallback
     * size in getScreenSize.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    private static final String EVENT_GETTVINFO = "getTVInfo";
    private static final String EVENT_SCALEPLAYER = "scalePlayer";
    private static final String EVENT_GETSCREENSIZE = "getScreenSize";
    private static final String EVENT_NOTIFYTEAMINFOCHANGED = "notifyTeamInfoChanged";

    public TMESJSReceiver(WebView webView) {
        this.mWebView = webView;
        mScreenWidth = DeviceUtils.getScreenWidth(mWebView.getContext());
        mScreenHeight = DeviceUtils.getScreenHeight(mWebView.getContext());
    }

    /**
     * Expects input such as {"event":"getScreenSize","callbackFun":"onSize"}. Empty input, input
     * without "event" and unknown event names are ignored, and malformed JSON is caught and only
     * printed.
     */
    @JavascriptInterface
    public void callNativeEvent(String jsonString) {
        TMELog.d(TAG, "jsonString:" + jsonString);
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (!jsonObject.has("event")) {
                return;
            }
            String event = jsonObject.optString("event");
            switch (event) {
                case EVENT_GETTVINFO:
                    getTVInfo(jsonObject);
                    break;
                case EVENT_SCALEPLAYER:
                    scalePlayer(jsonObject);
                    break;
                case EVENT_GETSCREENSIZE:
                    getScreenSize(jsonObject);
                    break;
                case EVENT_NOTIFYTEAMINFOCHANGED:
                    notifyTeamInfoChanged(jsonObject);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String callNativeEventCallback(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return "";
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (!jsonObject.has("event")) {
                return "";
            }
            jsonObject.optString("event");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void getTVInfo(JSONObject jsonObject) {
        // Stored before the request so the asynchronous reply can find it; a second getTVInfo
        // before the first reply overwrites it, and both replies then go to the newer function.
        getTVInfoCallbackFun = jsonObject.optString("callbackFun");

        HttpRepos.getChannelInfo(new HttpRepos.ReposListener<ChannelInfo>() {
            @Override
            public void callback(ChannelInfo data) {
                // A null result leaves the page callback uncalled; otherwise the raw response JSON
                // becomes the call's argument.
                if (data != null) {
                    callJsTVInfoFun(data.responseJson);
                }
            }
        });
    }

    private void scalePlayer(JSONObject jsonObject) {
        // optInt returns 0 when "type" is missing, so only type 1 goes full screen and any other
        // value restores the GameBean rectangle.
        int type = jsonObject.optInt("type");
        scaleCallbackFun = jsonObject.optString("callbackFun");

        if (mWebView != null) {
            // Layout parameters must change on the UI thread, so the resize is posted to the
            // WebView instead of running on the bridge call's thread.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams layoutParams =
                            (FrameLayout.LayoutParams) mWebView.getLayoutParams();
                    if (layoutParams != null) {
                        // Full screen clears the margins and fills the parent; the other branch
                        // returns to the position and size that init used.
                        if (type == TYPE_FULLSCREEN) {
                            layoutParams.leftMargin = 0;
                            layoutParams.topMargin = 0;
                            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                        } else {
                            layoutParams.leftMargin = Globals.getGameBeanSafe().viewLeft;
                            layoutParams.topMargin = Globals.getGameBeanSafe().viewTop;
                            layoutParams.width = Globals.getGameBeanSafe().viewWidth;
                            layoutParams.height = Globals.getGameBeanSafe().viewHeight;
                        }
                    }
                    mWebView.setLayoutParams(layoutParams);
                    // The scale callback runs with no argument, e.g. "javascript:onScale()", after
                    // the new layout params are applied.
                    callJsScaleFun();
                }
            });
        }
    }

    private void getScreenSize(JSONObject jsonObject) {
        getScreenSizeCallbackFun = jsonObject.optString("callbackFun");

        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Reports the size of the WebView's parent container, not of the WebView
                        // itself; a parent of 0 by 0 makes the screen size be sent instead.
                        View view = (View) mWebView.getParent();
                        int width = view.getWidth();
                        int height = view.getHeight();
                        // Fall back to the screen size when the parent has not been laid out yet
                        if (width <= 0 || height <= 0) {
                            width = mScreenWidth;
                            height = mScreenHeight;
                        }
                        JSONObject retObj = new JSONObject();
                        // Pixels are converted with DeviceUtils.px2dip and sent as strings in the
                        // form {"width":"…","height":"…"}.
                        retObj.put("width", String.valueOf(DeviceUtils.px2dip(mWebView.getContext(), width)));
                        retObj.put("height", String.valueOf(DeviceUtils.px2dip(mWebView.getContext(), height)));
                        callJsGetScreenSizeFun(retObj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void notifyTeamInfoChanged(JSONObject jsonObject) {
        // A missing or non-object "data" becomes an empty object, so Unity still receives
        // {"data":{},"result":"0"}.
        JSONObject dataJson = jsonObject.optJSONObject("data");
        if (dataJson == null) {
            dataJson = new JSONObject();
        }
        JSONObject contentObj = new JSONObject();
        try {
            if (dataJson.has("has_cheer")) {
                // Booleans become 1 or 0; e.g. "has_cheer":true is forwarded as "has_cheer":1.
                int cheerValue = dataJson.optBoolean("has_cheer") ? 1 : 0;
                dataJson.remove("has_cheer");
                dataJson.put("has_cheer", cheerValue);
            }

            if (dataJson.has("match_time")) {
                // optString also turns a numeric value into text, so both "1700" and 1700 parse to
                // 1700; a non-numeric value is sent as 0 after the parse error is printed.
                String matchTimeValue = dataJson.optString("match_time");
                dataJson.remove("match_time");
                long timeValue = 0L;
                try {
                    timeValue = Long.parseLong(matchTimeValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                dataJson.put("match_time", timeValue);
            }
            contentObj.put("data", dataJson);
            // The converted data is wrapped with result "0" and sent to Unity under the same event
            // name the page used.
            contentObj.put("result", "0");

            TMELog.i(TAG, "web notifyTeamInfoChanged:" + contentObj);
            Globals.sendUnity(EVENT_NOTIFYTEAMINFOCHANGED, contentObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void callJsGetScreenSizeFun(String jsonStr) {
        // Skipped when the page never supplied a callback name, since there is no function to run.
        if (TextUtils.isEmpty(getScreenSizeCallbackFun)) {
            return;
        }
        callJsFun(getScreenSizeCallbackFun, jsonStr);
    }

    public void callJsScaleFun() {
        if (TextUtils.isEmpty(scaleCallbackFun)) {
            return;
        }
        callJsFun(scaleCallbackFun);
    }

    public void callJsTVInfoFun(String jsonStr) {
        if (TextUtils.isEmpty(getTVInfoCallbackFun)) {
            return;
        }
        callJsFun(getTVInfoCallbackFun, jsonStr);
    }

    public void callJsNativeStartFun() {
        // nativeStart, nativeStop and nativeExit are fixed names the page must define; each is
        // called with no argument.
        callJsFun("nativeStart");
    }

    public void callJsNativeStopFun() {
        callJsFun("nativeStop");
    }

    public void callJsNativeExitFun() {
        callJsFun("nativeExit");
    }

    public void callJsFun(String funcName) {
        callJsFun(funcName, "");
    }

    public void callJsFun(String funcName, String jsonStr) {
        if (mWebView == null || TextUtils.isEmpty(funcName)) {
            return;
        }
        TMELog.d(TAG, "fun:" + funcName + "->jsonStr:" + jsonStr);
        // The JSON text is inserted verbatim as the argument, so an empty string yields a call
        // with no argument such as "fn()"; the evaluation result is ignored.
        String url = String.format("javascript:%s(%s)", funcName, jsonStr);
        mWebView.evaluateJavascript(url, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }
}
