/*
 * Base for request types that turn a parameter into a byte body, POST it on the shared HTTP thread
 * pool, parse the reply, then report the status to a callback on the main thread. Subclasses
 * supply the URL, the body encoding and the reply parsing. postReq calls them in a fixed order:
 * encode, build URL, send, parse, notify.
 */
package com.loopj.android.tgahttp.httputil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.tgahttp.AsyncHttpResponseHandler;
import com.loopj.android.tgahttp.Configs.Configs;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public abstract class HttpBaseUrlProxy<Param> {
    private static final String TAG = "HttpBaseUrlProxy";
    private HttpBaseClient client = new HttpBaseClient();
    /**
     * Overwritten by every postReq on this instance, so it holds the body of the latest request
     * started.
     */
    public byte[] req_body = null;

    protected abstract String getUrl(Param param);

    protected abstract byte[] convertParamToPbReqBuf(Param param);

    protected abstract int parsePbRspBuf(byte[] bytes, Param param);

    protected abstract String getParameter(Param p);

    protected abstract String getToken(Param p, String uid);

    public void postReq(final Context context, final Callback callback, final Param param) {
        // If the pool has not been initialised or is shut down, nothing runs and the callback is
        // never called.
        HttpThreadPoolMgr.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                req_body = convertParamToPbReqBuf(param);
                client.post(context, getUrl(param), req_body, new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            if (Configs.Debug) {
                                String response = new String(responseBody, "utf-8");
                                Log.d(TAG, "请求成功" + response);
                            }
                        } catch (UnsupportedEncodingException e) {

                        }

                        // Parsing runs before the main-thread post, so the callback can read
                        // whatever the parser stored; the parser's int return value is ignored.
                        parsePbRspBuf(responseBody, param);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuc(statusCode);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final int statusCode, Header[] headers, byte[] responseBody, final Throwable error) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail(statusCode);
                            }
                        });

                        if (Configs.Debug) {
                            Log.e(TAG, "请求失败" + error.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Both methods run on the main looper. errorCode is the status the response handler reported,
     * which is 0 for a local send error caught in HttpBaseClient.
     */
    public interface Callback {
        int ERROR_CODE_SUCCESS = 0;
        int ERROR_CODE_UNKNOWN = -1;
        int ERROR_CODE_TIMEOUT = -2;

        void onSuc(int errorCode);

        void onFail(int errorCode);
    }
}
