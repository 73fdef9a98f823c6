/*
 * Runs one text request on the thread that calls run and delivers the result on the Android main
 * thread. doRequestSync encodes the body as UTF-8 and wraps URL, content type and the task's
 * header map in an anonymous HttpBasicRequest. It sends that through an HTTP or HTTPS connection
 * and packs body, status code and message into an HttpResponse. run routes status 200 to onSuccess
 * and anything else to onFail, each of which posts the callback to the main looper.
 */
package com.tencent.estv.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.tga.tlog.TLog;

import java.util.Iterator;
import java.util.Map;

public class HttpTask implements Runnable {
    private static final String TAG = "livesdk_HttpTask";
    private static final boolean DEBUG = true;

    private String mUrl;

    private String mParam;

    private Map<String, String> mHeader;

    private HttpCallback mCallback;

    /**
     * Bound to the main looper in the constructor, so callbacks run on the UI thread whichever
     * thread runs the task.
     */
    private Handler mHandler;

    public HttpTask(String url, String param, Map<String, String> header, HttpCallback callback) {
        mUrl = url;
        mParam = param;
        mHeader = header;
        mCallback = callback;
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        try {
            HttpResponse httpResponse = doRequestSync(mUrl, mParam);

            // Only status 200 counts as success; other 2xx codes such as 204 go to onFail with the
            // server's message.
            if (httpResponse.code == 200) {
                onSuccess(httpResponse.response);
            } else {
                onFail(httpResponse.code, httpResponse.msg);
            }
        } catch (Throwable t) {
            onFail(-1, "inner error");
            t.printStackTrace();
        }
    }

    private void onSuccess(final String response) {
        if (mCallback == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onSuccess(response);
            }
        });
    }

    private void onFail(final int code, final String msg) {
        if (mCallback == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onFail(code, msg);
            }
        });
    }

    public HttpResponse doRequestSync(String url) {
        return doRequestSync(url, null, "application/json");
    }

    /**
     * A null data makes getBytes throw, which the catch swallows, so buf stays null and the
     * request is sent with no body instead of failing.
     */
    public HttpResponse doRequestSync(String url, String data) {

        byte[] buf = null;

        try {
            buf = data.getBytes("UTF-8");
        } catch (final Exception e) {
            e.printStackTrace();
        }

        if (buf == null) {
            return doRequestSync(url, null, "application/json");
        }

        return doRequestSync(url, buf, "application/json");
    }

    public HttpResponse doRequestSync(final String url, final byte[] data, String dataType) {
        // An empty or null content type falls back to application/json.
        if (TextUtils.isEmpty(dataType))
            dataType = "application/json";

        final String finalDataType = dataType;

        BaseConnection http = getConnection(url);


        HttpBasicRequest request = new HttpBasicRequest() {
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public String getContentType() {
                return finalDataType;
            }

            @Override
            public Map<String, String> getHeader() {
                // Headers come from the task's field, not from a parameter, so every overload
                // sends the headers given at construction.
                return mHeader;
            }

            @Override
            public HttpResponseHandler getResponseHandler() {
                // No response handler is supplied; the result is read back through the connection
                // and the return value instead.
                return null;
            }
        };

        if (data != null) {
            request.data = data;
        }

        String result = executeRequest(request, http);


        HttpResponse httpResponse = new HttpResponse();
        httpResponse.response = result;
        httpResponse.code = http.getResponseCode();
        httpResponse.msg = http.getResponseMessage();

        if (http.getResponseCode() != 200) {
            // When a failing response has no status message but has a body, the body becomes msg,
            // so onFail still gets some text; e.g. a 500 with an empty message and body "busy"
            // yields msg "busy".
            if (TextUtils.isEmpty(httpResponse.msg) && !TextUtils.isEmpty(result)) {
                httpResponse.msg = result;
            }
            TLog.e(TAG, "code: " + http.getResponseCode() + ", message: " + http.getResponseMessage());
        }

        return httpResponse;
    }

    // 普通用法
    private void executeRequest(HttpBasicRequest request) {
        BaseConnection http = getConnection(request.getUrl());

        String responseBody = executeRequest(request, http);

        if (http.getResponseCode() == 200) {
            // 成功
            request.getResponseHandler().onResponse(http.getResponseCode(), responseBody);
        } else {
            if (TextUtils.isEmpty(responseBody)) {
                TLog.e(TAG, request.getClass().getName());
                TLog.e(TAG, "responseBody is null");

                if (TextUtils.isEmpty(http.getResponseMessage())) {
                    request.getResponseHandler().onResponse(http.getResponseCode(), "");
                } else {
                    request.getResponseHandler().onResponse(http.getResponseCode(), http.getResponseMessage());
                }

            } else {
                request.getResponseHandler().onResponse(http.getResponseCode(), responseBody);
            }
        }
    }

    // 创建连接
    private BaseConnection getConnection(String urlWithHead) {
        if (urlWithHead.startsWith("https:")) {
            return new HttpsConnection(urlWithHead);
        } else {
            return new HttpConnection(urlWithHead);
        }
    }

    /**
     * Shared sender for both paths: logs URL, headers and body when DEBUG is on, stamps the
     * request time and calls doRequest on the given connection, whose code and message callers
     * read afterwards.
     */
    private String executeRequest(HttpBasicRequest request, BaseConnection http) {
        String url = request.getUrl();

        if (DEBUG) {
            TLog.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            TLog.w(TAG, request.getClass().toString());
            TLog.w(TAG, url);

            if (request.getHeader() != null) {
                Map<String, String> header = request.getHeader();
                Iterator iterator = header.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    TLog.w(TAG, entry.getKey() + " = " + entry.getValue());
                }
            }

            if (request.data != null) {
                TLog.w(TAG, new String(request.data));
            }
            TLog.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }

        // Request time is in whole seconds, truncated by integer division; e.g. 12345678 ms
        // becomes 12345.
        request.setRequestTime(System.currentTimeMillis() / 1000);
        String responseBody = http.doRequest(request);

        if (DEBUG) {
            TLog.w(TAG, request.getClass().toString());
            TLog.w(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
            TLog.w(TAG, responseBody);
            TLog.w(TAG, String.valueOf(http.getResponseCode()));
            TLog.w(TAG, http.getResponseMessage());
            TLog.w(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        }

        return responseBody;
    }
}
