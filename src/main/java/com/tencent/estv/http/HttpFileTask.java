/*
 * Downloads one URL into memory on the thread that runs it and reports the bytes or an error to an
 * HttpFileCallback. run calls doRequestSync, which picks an HTTP or HTTPS connection and fills a
 * ByteArrayWrap via download. It then copies the bytes, success flag, status code and message into
 * an HttpFileResponse. Callbacks are invoked directly on the worker thread, not posted to the main
 * thread.
 */
package com.tencent.estv.http;

import com.tencent.tga.tlog.TLog;

public class HttpFileTask implements Runnable {
    private static final String TAG = "livesdk_HttpFileTask";
    private static final boolean DEBUG = true;

    private String mUrl;
    private HttpFileCallback mCallback;

    public HttpFileTask(String url, HttpFileCallback callback) {
        mUrl = url;
        mCallback = callback;
    }

    @Override
    public void run() {
        // Any Throwable from the request is reported as onFail with code -1 and message "inner
        // error".
        try {
            HttpFileResponse httpFileResponse = doRequestSync(mUrl);

            // Success follows the download flag, not the status code, so a 200 with a false flag
            // still goes to onFail.
            if (httpFileResponse.result) {
                onSuccess(httpFileResponse.file);
            } else {
                onFail(httpFileResponse.code, httpFileResponse.msg);
            }
        } catch (Throwable t) {
            onFail(-1, "inner error");
            t.printStackTrace();
        }
    }

    private void onSuccess(final byte[] response) {
        if (mCallback != null)
            mCallback.onSuccess(response);
    }

    private void onFail(final int code, final String msg) {
        if (mCallback != null)
            mCallback.onFail(code, msg);
    }

    public HttpFileResponse doRequestSync(String url) {
        BaseConnection http = getConnection(url);

        ByteArrayWrap dataWrap = new ByteArrayWrap();
        boolean result = executeRequest(url, dataWrap, http);

        HttpFileResponse httpFileResponse = new HttpFileResponse();
        httpFileResponse.file = dataWrap.data;
        httpFileResponse.result = result;
        // Code and message are read after download has run, so they describe the finished
        // exchange.
        httpFileResponse.code = http.getResponseCode();
        httpFileResponse.msg = http.getResponseMessage();

        if (http.getResponseCode() != 200) {
            TLog.e(TAG, "Code:" + http.getResponseCode() + ";Messag:" + http.getResponseMessage());
        }

        return httpFileResponse;
    }

    // 创建连接
    private BaseConnection getConnection(String urlWithHead) {
        // The prefix test is case-sensitive: a URL starting "HTTPS:" gets a plain HttpConnection.
        if (urlWithHead.startsWith("https:")) {
            return new HttpsConnection(urlWithHead);
        } else {
            return new HttpConnection(urlWithHead);
        }
    }

    private boolean executeRequest(String url, ByteArrayWrap dataWrap, BaseConnection http) {
        if (DEBUG) {
            TLog.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            TLog.w(TAG, "File url:" + url);
            TLog.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }

        boolean result = http.download(dataWrap);

        if (DEBUG) {
            TLog.w(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
            TLog.w(TAG, "Result:" + result);
            TLog.w(TAG, "Code:" + http.getResponseCode());
            TLog.w(TAG, "Message:" + http.getResponseMessage());
            TLog.w(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        }
        return result;
    }
}
