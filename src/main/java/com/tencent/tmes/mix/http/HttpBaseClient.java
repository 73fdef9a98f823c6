/*
 * Sends a raw byte body as an HTTP POST through one SyncHttpClient per instance, marking it as an
 * octet-stream. Any exception thrown by the send is logged and handed to the response handler as a
 * failure with status 0, so it never reaches the caller.
 */
package com.tencent.tmes.mix.http;

import android.content.Context;

import com.loopj.android.tgahttp.ResponseHandlerInterface;
import com.loopj.android.tgahttp.SyncHttpClient;
import com.tencent.tme.log.TMELog;

import org.apache.http.entity.ByteArrayEntity;

public class HttpBaseClient {
    private static final String TAG = "HttpBaseClient";

    private static final String CONTENT_TYPE = "application/octet-stream;charset=utf-8";
    private static final int REQUEST_TIMEOUT = 5 * 1000; // 连接超时时间

    private final SyncHttpClient client;

    public HttpBaseClient() {
        // Uses ports 80 and 443 for http and https URLs.
        client = new SyncHttpClient(false, 80, 443);
        // Allows up to two retries, with REQUEST_TIMEOUT (5000 ms) passed as the library's timeout
        // argument.
        client.setMaxRetriesAndTimeout(2, REQUEST_TIMEOUT);
    }


    public void post(Context context, String url, byte[] post_data, ResponseHandlerInterface responseHandlerInterface) {


        ByteArrayEntity entity = new ByteArrayEntity(post_data);
        entity.setContentType(CONTENT_TYPE);


        TMELog.e(TAG, "url =" + url + " PluginVersion =60008198");
        try {
            client.post(context, url, entity, CONTENT_TYPE, responseHandlerInterface);
        } catch (Exception e) {
            TMELog.e(TAG, "HttpBaseClient post Exception : " + e.getMessage());
            // Status 0 marks a request that failed before any response arrived; HttpProxy later
            // writes that 0 into the reply's "result" field.
            if (responseHandlerInterface != null) {
                responseHandlerInterface.sendFailureMessage(0, null, null, e);
            }
        }
    }
}
