/*
 * Wraps one blocking HTTP client that sends raw byte bodies as octet-stream POSTs. Any exception
 * thrown while sending becomes a handler failure callback with status 0 instead of propagating to
 * the caller.
 */
package com.loopj.android.tgahttp.httputil;

import android.content.Context;
import android.util.Log;

import com.loopj.android.tgahttp.Configs.Configs;
import com.loopj.android.tgahttp.ResponseHandlerInterface;
import com.loopj.android.tgahttp.SyncHttpClient;

import org.apache.http.entity.ByteArrayEntity;

public class HttpBaseClient {
    private static final String TAG = "HttpBaseClient";
    private static final String CONTENT_TYPE = "application/octet-stream;charset=utf-8";
    private static final int REQUEST_TIMEOUT = 5000;
    /**
     * Shared by every post and addHeader call on this instance, so a header added once goes out
     * with all later requests.
     */
    private SyncHttpClient client = new SyncHttpClient(false, 80, 443);

    public HttpBaseClient() {
        client.setMaxRetriesAndTimeout(2, REQUEST_TIMEOUT);
    }

    public void post(Context context, String url, byte[] body, ResponseHandlerInterface responseHandler) {
        ByteArrayEntity entity = new ByteArrayEntity(body);
        entity.setContentType(CONTENT_TYPE);
        if (Configs.Debug) {
            Log.e(TAG, "url =" + url + " PluginVersion =" + Configs.plugin_version);
        }
        try {
            client.post(context, url, entity, CONTENT_TYPE, responseHandler);
        } catch (Exception e) {
            if (Configs.Debug) {
                Log.e(TAG, "HttpBaseClient post Exception : " + e.getMessage());
            }
            if (responseHandler != null) {
                // Status 0 with null headers and body marks a local send error rather than a
                // server response.
                responseHandler.sendFailureMessage(0, null, null, e);
            }
        }
    }

    public void addHeader(String name, String value) {
        client.addHeader(name, value);
    }
}
