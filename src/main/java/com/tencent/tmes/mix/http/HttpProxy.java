/*
 * Sends a JSON object as the POST body and returns the parsed JSON reply through
 * HttpProxyCallback. postJson creates a fresh HttpProxy for each request, so each request has its
 * own responseJson. parsePbRspBuf fills that object on success, and the Callback passes it on from
 * the main thread. On failure the same object instead gets a "result" field holding the status
 * code.
 */
package com.tencent.tmes.mix.http;

import android.util.Log;

import com.tencent.tme.log.TMELog;
import com.tencent.tmes.mix.base.Globals;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpProxy extends HttpBaseProxy<HttpProxy.Param> {

    private static final String TAG = "HttpProxy";

    public static class Param {
        public String url = "";
        public Object requestBody;
    }

    public Param param;

    /**
     * Starts empty, so callbacks still receive a non-null object when the reply is empty or not
     * valid JSON.
     */
    protected volatile JSONObject responseJson = new JSONObject();

    @Override
    protected String getUrl(final Param p) {
        // The query from getParameter follows p.url directly, e.g.
        // .../app/zalvetra/getZalvetraCfg?appid=...
        String url = p.url + getParameter(p);

        TMELog.d(TAG, url);
        return url;
    }

    @Override
    protected byte[] convertParamToPbReqBuf(Param param) {
        // A null body gives null bytes; the public postJson avoids this by substituting an empty
        // JSONObject, which is sent as "{}".
        return param.requestBody == null ? null : param.requestBody.toString().getBytes();
    }

    @Override
    protected void parsePbRspBuf(byte[] response, Param param) {
        if (response != null && response.length > 0) {
            try {
                // A parse failure leaves the existing object, initially empty, in place.
                responseJson = new JSONObject(new String(response, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void post(final HttpProxyCallback callback) {
        postReq(Globals.getContext(), new Callback() {
            @Override
            public void onSuc(int statusCode) {
                if (null != callback) {
                    // The message argument is always empty, in both branches.
                    callback.respond(statusCode, "", responseJson);
                }
            }

            @Override
            public void onFail(int statusCode) {
                try {
                    // A 404 produces {"result":404}, and an exception caught in HttpBaseClient
                    // produces {"result":0}.
                    responseJson.put("result", statusCode);
                    if (null != callback) {
                        callback.respond(statusCode, "", responseJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, param);
    }

    public interface HttpProxyCallback {
        void respond(int statusCode, String message, JSONObject response);
    }


    public static void postJson(final String path, JSONObject requestJson, final HttpProxyCallback callback) {
        if (requestJson == null) {
            requestJson = new JSONObject();
        }
        Log.d(TAG, String.format("[%s]req=%s", path, requestJson));
        Param param = new HttpProxy.Param();
        param.url = path;
        param.requestBody = requestJson;
        postJson(path, param, callback);
    }

    /**
     * Wraps the caller's callback only to log the reply; with a null callback the request is still
     * sent but nothing is logged.
     */
    private static void postJson(final String path, Param param, final HttpProxyCallback callback) {
        HttpProxy httpProxy = new HttpProxy();
        httpProxy.param = param;
        httpProxy.post(new HttpProxyCallback() {
            @Override
            public void respond(int statusCode, String message, JSONObject response) {
                if (null != callback) {
                    Log.d(TAG, String.format("[%s]rsp=%s", path, response));
                    callback.respond(statusCode, message, response);
                }
            }
        });
    }
}
