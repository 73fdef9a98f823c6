/*
 * Sends one POST per postReq call. A subclass turns its parameter into body bytes and a URL, the
 * work runs on the shared HTTP thread pool, and the reply bytes go back to the subclass before the
 * Callback fires on the main thread. Every URL carries a query string built from the static
 * identity fields that HttpUtil fills in. That query also holds a token derived from the request
 * body and a global sequence number. Because the token reads the body from req_body, the body must
 * be stored before the URL is built.
 */
package com.tencent.tmes.mix.http;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.loopj.android.tgahttp.AsyncHttpResponseHandler;
import com.tencent.tme.log.TMELog;
import com.tencent.tmes.mix.base.Constants;

import java.util.Locale;

import org.apache.http.Header;

public abstract class HttpBaseProxy<Param> {
    private static final String TAG = "HttpBaseProxy";

    private final HttpBaseClient client;

    public HttpBaseProxy() {
        client = new HttpBaseClient();
    }

    /**
     * Per instance; it holds the bytes of the latest postReq and is read by getToken while the URL
     * is being built.
     */
    public byte[] req_body = null;
    static public String AUTH_TOKEN = "";
    static public String UID = ""; // 角色ID
    static public String AREAID = ""; // 区服ID
    static public String OPENID = ""; // 用户OPENID
    static public String SOURCEID = "";
    static public String APPID = ""; //   游戏APPID
    public static String MODEL = "";

    protected abstract byte[] convertParamToPbReqBuf(Param param);

    protected abstract String getUrl(Param param);

    protected abstract void parsePbRspBuf(byte[] response, Param param);

    public void postReq(final Context context, final Callback callback, final Param p) {
        HttpThreadPoolMgr.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                // Must run before getUrl(p) on the next line, since getParameter hashes req_body
                // into the token.
                req_body = convertParamToPbReqBuf(p);
                client.post(context, getUrl(p), req_body, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(final int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            TMELog.d(TAG, "请求成功" + new String(responseBody, "utf-8"));
                            TMELog.d(TAG, "statusCode : " + statusCode);
                        } catch (Exception e) {
                        }
                        // Parsing happens on the worker thread before the main-thread post, so the
                        // subclass's result is ready when callback.onSuc runs.
                        parsePbRspBuf(responseBody, p);
                        // Callbacks always reach the main looper, whatever thread the client used.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuc(statusCode);
                            }
                        });

                    }

                    @Override
                    public void onFailure(final int statusCode, Header[] headers,
                                          byte[] responseBody, final Throwable error) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail(statusCode);
                            }
                        });
                        TMELog.e(TAG, "请求失败" + error.getMessage()  );
                    }
                });

            }
        });
    }

    /***
     * 生成URL拼接的参数
     */
    public String getParameter(Param p) {
        String url;
        // The lock makes the seq parameter and the token use the same sequence value. It also
        // stops two requests from taking the same number before the increment.
        synchronized (HttpBaseProxy.class) {
            url = String
                    .format(Locale.getDefault(),
                            "?appid=%s&game_id=%s&client_type=%s&client_ver=%d&seq=%s&token=%s&uid=%s&model=%s&os_ver=%s&area_id=%s&openid=%s&sourceid=%s&auth_token=%s",
                            APPID,
                            "wzry",
                            6,
                            60008198,
                            Constants.HTTP_SEQ,
                            getToken(p, UID),
                            UID,
                            getModelWithURLEncode(),
                            Build.VERSION.SDK_INT,
                            AREAID,
                            OPENID,
                            SOURCEID,
                            AUTH_TOKEN
                    );
            // Each URL consumes one sequence number: seq 5 yields "seq=5" and a token over 5,
            // leaving 6 for the next request.
            Constants.HTTP_SEQ++;
        }
        return url;

    }


    /**
     * 获得http请求的token
     */
    private String getToken(Param p, String uid) {
        String body = new String(req_body);
        uid = (uid == null ? "" : uid);
        // The token is md5(md5(body + fixed suffix) + uid + seq); with uid "12" and seq 5, the
        // outer input is the inner hex digest followed by "125".
        return MD5Util.md5(MD5Util.md5(body + "HTTP_TOKEN_KEY_PLACEHOLDER") + uid
                + Constants.HTTP_SEQ);
    }


    /**
     * 获取URL编码过的手机型号
     */
    private String getModelWithURLEncode() {
        // Build.MODEL is read only once and cached in the static MODEL; a value set there
        // beforehand takes precedence.
        if (TextUtils.isEmpty(MODEL)) {
            MODEL = Build.MODEL;
            TMELog.d(TAG, "getModelWithURLEncode");
        }
        // Encoded so that characters such as spaces in a model name become percent escapes in the
        // query string.
        return Uri.encode(MODEL);
    }

    /**
     * Both methods run on the main thread; statusCode is the HTTP status, or 0 when HttpBaseClient
     * caught an exception.
     */
    public interface Callback {
        void onSuc(int statusCode);

        void onFail(int statusCode);
    }
}
