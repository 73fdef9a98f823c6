/*
 * Bridges a mini-program page in the web view to native code through methods exposed to
 * JavaScript. It handles three things: in-memory global data on the activity, persistent key-value
 * storage passed to MinProgramUtil, and asynchronous HTTP fetches. Storage is scoped by the
 * activity's miniProgramAppid and the openId from SlugConfig. Most bridge methods take a JSON
 * string and answer with a string: "1" or "0" for writes, the value or null for reads. fetch
 * answers at once, then later calls the page back on the UI thread with the callback registered
 * under its callbackId.
 */
package com.tencent.slugsdk.minprogram;

import android.webkit.JavascriptInterface;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugException;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 小程序H5和原生交互
 */

public class MinProgramToJs {
    /**
     * Supplies curProgramGlobalData, miniProgramAppid and runOnUiThread to every bridge method.
     */
    private SlugMiniProgramActivity activity;
    private SlugWebView webView;
    private ThreadPoolExecutor threadPool;
    private static final String TAG = "MinProgramToJs";

    public MinProgramToJs(SlugMiniProgramActivity activity, SlugWebView webView) {
        // Core and maximum are both 6 and the queue is unbounded, so fetches beyond six wait in
        // the queue instead of being rejected. allowCoreThreadTimeOut lets all threads die after 6
        // idle seconds.
        threadPool = new ThreadPoolExecutor(6, 6, 6, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
        threadPool.allowCoreThreadTimeOut(true);
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Expects {"key":"..."} and returns the stored value, or null when the input is empty,
     * unparsable or lacks "key", when the key is empty, or when nothing is stored under it.
     */
    @JavascriptInterface
    public String getGlobalData(String jsonKey) {
        try {
            SlugLog.i(TAG, "start getGlobalData key:" + jsonKey);

            if(SlugUtil.strIsEmpty(jsonKey)){
                SlugLog.i(TAG, "jsonKey is empty");
                return null;
            }

            JSONObject jsonObj = new JSONObject(jsonKey);
            String key = jsonObj.getString("key");

            if(SlugUtil.strIsEmpty(key)){
                SlugLog.i(TAG, "key is empty");
                return null;
            }

            // has() separates an absent key, which falls through to null, from a stored one;
            // getString then returns the value as text.
            if(activity.curProgramGlobalData.has(key)){
                SlugLog.i(TAG, "getGlobalData success");
                return activity.curProgramGlobalData.getString(key);
            }
        }
        catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Expects {"key":"...","data":"..."}; both fields are required, because getString throws when
     * one is missing and the catch then returns "0".
     */
    @JavascriptInterface
    public String setGlobalData(String jsonParam) {
        try {
            SlugLog.i(TAG, "start setGlobalData");

            if(SlugUtil.strIsEmpty(jsonParam)){
                SlugLog.i(TAG, "jsonParam is empty");
                return String.valueOf(0);
            }

            JSONObject jsonObj = new JSONObject(jsonParam);
            String key = jsonObj.getString("key");
            String data = jsonObj.getString("data");

            SlugLog.i(TAG, "setGlobalData："+data);

            if(SlugUtil.strIsEmpty(key)){
                return String.valueOf(0);
            }

            // Size is measured in UTF-8 bytes, not characters. For example, 400,000 Chinese
            // characters are about 1.2 MB, so they are rejected even though there are fewer than a
            // million characters.
            int dataByteLen = 0;
            if(SlugUtil.strNotEmpty(data)){
                dataByteLen = data.getBytes("UTF-8").length;
            }
            if(dataByteLen > 1024*1024){  //单个插入的数据不超过1M
                SlugLog.e(TAG, "setGlobalData failed, bytelen:"+dataByteLen);
                return String.valueOf(0);
            }

            //不能超过5M
            JSONObject globalDataTemp = new JSONObject(activity.curProgramGlobalData.toString());
            // The trial put goes into a copy rebuilt from the serialized data, so the real object
            // is left unchanged if the result is too large. Replacing an existing key counts only
            // the new value toward the 5 MB total.
            globalDataTemp.put(key, data);
            int tempDataLen = globalDataTemp.toString().getBytes("UTF-8").length;
            if(tempDataLen > 5*1024*1024){
                SlugLog.e(TAG, "setGlobalData failed, globalDataLen:"+tempDataLen);
                return String.valueOf(0);
            }

            // Runs only after both the 1 MB and 5 MB checks pass, so a rejected call never changes
            // the global data.
            activity.curProgramGlobalData.put(key, data);
            SlugLog.i(TAG, "setGlobalData success");

            return String.valueOf(1);
        }
        catch (Exception e) {
            SlugLog.e(TAG, e);
            return String.valueOf(0);
        }
    }

    /**
     * Expects {"key":"..."}; returns whatever MinProgramUtil stores under that key for this appid
     * and openId, or null on empty input, empty key or any exception.
     */
    @JavascriptInterface
    public String getStorage(String jsonKey) {
        try {
            SlugLog.i(TAG, "start getStorage");

            if(SlugUtil.strIsEmpty(jsonKey)){
                SlugLog.i(TAG, "jsonKey is empty");
                return null;
            }

            JSONObject jsonObj = new JSONObject(jsonKey);
            String key = jsonObj.getString("key");

            if(SlugUtil.strIsEmpty(key)){
                return null;
            }

            // openId is read from the SlugConfig singleton on each call, so storage is partitioned
            // per user as well as per appid.
            String openId = SlugConfig.getInstance().getOpenId();
            return MinProgramUtil.getStorage(activity, activity.miniProgramAppid, openId, key);
        }
        catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Expects {"key":"...","data":"..."}; the answer is "1" only when MinProgramUtil reports that
     * the write succeeded.
     */
    @JavascriptInterface
    public String setStorage(String jsonParam) {
        try {
            SlugLog.i(TAG, "start setStorage");

            if(SlugUtil.strIsEmpty(jsonParam)){
                SlugLog.i(TAG, "jsonParam is empty");
                return String.valueOf(0);
            }

            JSONObject jsonObj = new JSONObject(jsonParam);
            String key = jsonObj.getString("key");
            String data = jsonObj.getString("data");

            if(SlugUtil.strIsEmpty(key)){
                return String.valueOf(0);
            }

            String openId = SlugConfig.getInstance().getOpenId();
            boolean ret = MinProgramUtil.setStorage(activity, activity.miniProgramAppid, openId, key, data);

            return ret ? String.valueOf(1) : String.valueOf(0);
        }
        catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    /**
     * Expects {"key":"..."}; the answer is "1" only when MinProgramUtil reports that the entry was
     * removed.
     */
    @JavascriptInterface
    public String removeStorage(String jsonKey) {
        try {
            SlugLog.i(TAG, "start removeStorage");

            if(SlugUtil.strIsEmpty(jsonKey)){
                SlugLog.i(TAG, "jsonKey is empty");
                return String.valueOf(0);
            }

            JSONObject jsonObj = new JSONObject(jsonKey);
            String key = jsonObj.getString("key");

            if(SlugUtil.strIsEmpty(key)){
                return String.valueOf(0);
            }

            String openId = SlugConfig.getInstance().getOpenId();
            boolean ret = MinProgramUtil.removeStorage(activity, activity.miniProgramAppid, openId, key);

            return ret ? String.valueOf(1) : String.valueOf(0);
        }
        catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    /**
     * Takes no argument and acts on the whole storage scope of the current appid and openId.
     */
    @JavascriptInterface
    public String clearStorage() {
        try {
            SlugLog.i(TAG, "start clearStorage");

            String openId = SlugConfig.getInstance().getOpenId();
            boolean ret = MinProgramUtil.clearStorage(activity, activity.miniProgramAppid, openId);

            return ret ? String.valueOf(1) : String.valueOf(0);
        }
        catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    /**
     * Returns MinProgramUtil's info object as JSON text; the empty jsonObject is only the
     * fallback, so any exception yields "{}".
     */
    @JavascriptInterface
    public String getStorageInfo() {
        JSONObject jsonObject = new JSONObject();

        try {
            SlugLog.i(TAG, "start getStorageInfo");

            String openId = SlugConfig.getInstance().getOpenId();
            return MinProgramUtil.getStorageInfo(activity, activity.miniProgramAppid, openId).toString();
        }
        catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return jsonObject.toString();
    }

    /**
     * Expects {"url":...,"params":{...}?,"callbackId":...}. "1" means the request was queued, not
     * that it succeeded; the response comes later through the page callback. Empty input, bad
     * JSON, a missing url or callbackId, or a failed execute returns "0" and queues nothing.
     */
    @JavascriptInterface
    public String fetch(final String jsonStr) {
        try{
            SlugLog.i(TAG, "json:"+jsonStr);

            if(SlugUtil.strIsEmpty(jsonStr)){
                return String.valueOf(0);
            }

            JSONObject json = new JSONObject(jsonStr);
            String url = json.getString("url");
            // params is optional and may hold "method" (default GET), a "header" object and a
            // "data" object used as the request body.
            final JSONObject params = (json.has("params") ? json.getJSONObject("params") : new JSONObject());
            final String callbackId = json.getString("callbackId");
            // The id is quoted once as a JavaScript string literal, so it is spliced into the
            // generated scripts as data rather than as code.
            final String callbackRef = jsString(callbackId);

            SlugLog.i(TAG, "fetch, url:"+url+"; params:"+params.toString()+ ";callbackId:"+callbackId);

            // Runs on a pool thread. An exception thrown before SlugUtil.request is reached, such
            // as a non-object "header", is only logged, and the page callback is not called from
            // here.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try{
                        String method = "GET";
                        if(params.has("method")){
                            method = params.getString("method");
                        }

                        JSONObject headerJb = null;
                        if(params.has("header")){
                            headerJb = params.getJSONObject("header");
                        }

                        // The anonymous callback supplies the body through getParameter and
                        // receives the outcome through successCallback or failedCallback.
                        SlugUtil.request(url, method, headerJb, new SlugUtil.RequestCallback() {
                            @Override
                            public void successCallback(InputStream inputStream) throws IOException, SlugException {
                                InputStreamReader inputStreamReader = null;
                                BufferedReader bufferedReader = null;
                                try{
                                    SlugLog.i(TAG, "start fetch successCallback");

                                    inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                                    bufferedReader = new BufferedReader(inputStreamReader);
                                    StringBuilder sb = new StringBuilder();
                                    String line = null;
                                    // readLine drops line terminators, so a body split over
                                    // several lines is joined into one line with no separators.
                                    while ((line = bufferedReader.readLine()) != null) {
                                        sb.append(line);
                                    }

                                    final String result = sb.toString();
                                    SlugLog.i(TAG, "fetch result:"+result);
                                    // The body is quoted into a JS string literal and parsed with
                                    // JSON.parse inside the page. For example, the body {"a":1}
                                    // becomes the literal "{\"a\":1}", and the callback receives
                                    // the object {a:1}.
                                    final String resultRef = jsString(result);

                                    // evaluateJavascript is called from the UI thread, so the
                                    // script is posted there instead of being run on the pool
                                    // thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Each level of customBrowserInterface.callbackIds is
                                            // checked before use, so a missing interface or an
                                            // already-used id makes the script do nothing.
                                            // Deleting the entry after the call means each id
                                            // fires at most once.
                                            webView.evaluateJavascript("javascript:;if(customBrowserInterface && customBrowserInterface.callbackIds && customBrowserInterface.callbackIds["+callbackRef+"]){customBrowserInterface.callbackIds["+callbackRef+"](JSON.parse("+resultRef+")); delete customBrowserInterface.callbackIds["+callbackRef+"];}",
                                                    new ValueCallback<String>() {
                                                        @Override
                                                        public void onReceiveValue(String s) {
                                                            SlugLog.i(TAG, "onReceiveValue:"+s);
                                                        }
                                                    });
                                        }
                                    });
                                }
                                catch (Exception e){
                                    SlugLog.e(TAG, e);
                                    // An exception while reading the body is sent down the failure
                                    // path, so the page receives "" instead of waiting forever.
                                    failedCallback(String.valueOf(e));
                                }
                                finally {
                                    // Each close has its own try, so a failure closing the first
                                    // reader does not stop the second from being closed.
                                    if(inputStreamReader != null){
                                        try{
                                            inputStreamReader.close();
                                        }
                                        catch (Exception e){
                                            SlugLog.e(TAG, e);
                                        }
                                    }
                                    if(bufferedReader != null){
                                        try{
                                            bufferedReader.close();
                                        }
                                        catch (Exception e){
                                            SlugLog.e(TAG, e);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failedCallback(String message) {
                                // Calls the page callback with an empty string, which lets the
                                // page tell a failure apart from a parsed response object.
                                SlugLog.e(TAG, "fetch failedCallback message:"+message);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.evaluateJavascript("javascript:;if(customBrowserInterface && customBrowserInterface.callbackIds && customBrowserInterface.callbackIds["+callbackRef+"]){customBrowserInterface.callbackIds["+callbackRef+"](\"\"); delete customBrowserInterface.callbackIds["+callbackRef+"];}",
                                                new ValueCallback<String>() {
                                                    @Override
                                                    public void onReceiveValue(String s) {
                                                        SlugLog.i(TAG, "onReceiveValue:"+s);
                                                    }
                                                });
                                    }
                                });
                            }

                            @Override
                            public String getParameter()throws IOException, SlugException {
                                try {
                                    SlugLog.i(TAG, "start getParameter");
                                    StringBuilder sb = new StringBuilder();
                                    if (params.has("data")){
                                        JSONObject dataJB = params.getJSONObject("data");
                                        if(null != dataJB){
                                            Iterator<String> it = dataJB.keys();
                                            while(it.hasNext()){
                                                String key = it.next();
                                                String value = dataJB.getString(key);
                                                sb.append(URLEncoder.encode(key, "UTF-8") + "=");
                                                sb.append(URLEncoder.encode(value, "UTF-8"));
                                                sb.append("&");
                                            }
                                        }
                                    }
                                    return sb.toString();
                                } catch (Exception e) {
                                    SlugLog.e(TAG, e);
                                }

                                return null;
                            }
                        });
                    }
                    catch (Exception e){
                        SlugLog.e(TAG, e);
                    }
                }
            };

            // Any exception thrown while submitting reaches the outer catch, which returns "0".
            threadPool.execute(runnable);
        }
        catch (Exception e){
            SlugLog.e(TAG, e);
            return String.valueOf(0);
        }

        return String.valueOf(1);
    }

    /**
     * JSONObject.quote escapes quotes, backslashes and control characters. U+2028 and U+2029 are
     * escaped as well because older JavaScript engines treat them as line terminators inside
     * string literals, which would break the generated script.
     */
    private static String jsString(String s) {
        return JSONObject.quote(s).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
