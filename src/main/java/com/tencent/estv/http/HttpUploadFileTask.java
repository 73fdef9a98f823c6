/*
 * Uploads one local file to a URL on the thread that runs it and reports the outcome to an
 * HttpUploadFileCallback. doRequestSync picks an HTTP or HTTPS connection and calls upload with
 * the file. It encodes the boolean result as "1" or "0" in HttpResponse.response alongside the
 * status code and message, and run compares that string to choose the callback.
 */
package com.tencent.estv.http;

import com.tencent.tga.tlog.TLog;

import java.io.File;

public class HttpUploadFileTask implements Runnable {

    private static final String TAG = "livesdk_UploadFileTask";

    private final String mUrl;
    private final String mFilePath;
    private final HttpUploadFileCallback mCallback;

    public HttpUploadFileTask(String url, String filePath, HttpUploadFileCallback callback) {
        mUrl = url;
        mFilePath = filePath;
        mCallback = callback;
    }

    @Override
    public void run() {
        final HttpResponse response = doRequestSync();
        // Success depends only on the upload flag, so a failing status code with a true flag still
        // calls onSuccess.
        if ("1".equals(response.response)) {
            mCallback.onSuccess();
        } else {
            mCallback.onFail(response.code, response.msg);
        }
    }

    private HttpResponse doRequestSync() {
        BaseConnection client = getConnection();
        boolean result = executeRequest(client);

        HttpResponse response = new HttpResponse();
        response.code = client.getResponseCode();
        response.msg = client.getResponseMessage();
        response.response = result ? "1" : "0";
        TLog.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        TLog.i(TAG, "result: " + result);
        TLog.i(TAG, "code: " + response.code);
        TLog.i(TAG, "message: " + response.msg);
        TLog.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

        return response;
    }

    private BaseConnection getConnection() {
        if (mUrl.startsWith("https:")) {
            return new HttpsConnection(mUrl);
        } else {
            return new HttpConnection(mUrl);
        }
    }

    private boolean executeRequest(BaseConnection client) {
        // The File is only built from the path here; whether it exists is left to the connection's
        // upload.
        File file = new File(mFilePath);
        TLog.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        TLog.i(TAG, "url: " + mUrl);
        TLog.i(TAG, "file name: " + file.getName());
        TLog.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        return client.upload(file);
    }



    /**
     * Invoked directly on the worker thread; onFail receives the connection's status code and
     * message.
     */
    public interface HttpUploadFileCallback {
        void onFail(int code, String msg);
        void onSuccess();
    }
}
