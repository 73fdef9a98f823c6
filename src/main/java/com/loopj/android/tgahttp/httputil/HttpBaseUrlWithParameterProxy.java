/*
 * Base for request types that encode a parameter, POST it on the HTTP pool and report to a
 * main-thread callback. It also builds a signed query string from static identity fields and
 * drives an auth-refresh hook. Before each send, postReq checks whether the auth period has
 * lapsed. After each reply it checks the status for token expiry, then calls onInterceptData.
 * getToken reads req_body, so the body must be encoded before getParameter runs.
 */
package com.loopj.android.tgahttp.httputil;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.tgahttp.AsyncHttpResponseHandler;
import com.loopj.android.tgahttp.Configs.Configs;
import com.tencent.tmes.mix.http.MD5Util;

import org.apache.http.Header;

public abstract class HttpBaseUrlWithParameterProxy<Param> {
    private static final String TAG = "BaseUrlWithParamProxy";
    public byte[] req_body = null;
    protected HttpBaseClient client = new HttpBaseClient();

    /**
     * Static, so these values are shared by every subclass and instance and go into every query
     * string that getParameter builds.
     */
    public static String UID = "";
    public static String OPENID = "";
    public static String SOURCEID = "";
    public static String AUTH_TOKEN = "";
    public static String PLATID = "1";
    public static String AREAID = "";
    public static String AREA = "0";
    public static String MODEL = "";
    /**
     * Milliseconds, compared against differences of System.currentTimeMillis; 0 or less turns off
     * both auth checks.
     */
    public static int AUTH_VALID_PERIOD = 0;
    public static long LAST_AUTH_TIME = 0;
    public static OnHttpAuthCallBack onHttpAuthCallBack = null;
    protected static String APPEND = "";
    public static boolean isAuthValid = false;

    protected abstract String getUrl(Param param);

    protected abstract byte[] convertParamToPbReqBuf(Param param);

    protected abstract int parsePbRspBuf(byte[] bytes, Param param);

    /**
     * Locks on Configs.class so that reading HTTP_SEQ for both seq and token, and then
     * incrementing it, happen as one step across threads. Example: with HTTP_SEQ at 7, the query
     * carries seq=7, the token is hashed with 7, and HTTP_SEQ becomes 8. AREAID fills both area_id
     * and partition, and APPEND goes after the formatted string.
     */
    public String getParameter(Param p) {
        synchronized (Configs.class) {
            String parameter = String.format("?client_type=%s&client_ver=%s&seq=%s&token=%s&uid=%s" +
                            "&model=%s&os_ver=%s&area_id=%s&openid=%s&sourceid=%s&auth_token=%s&partition=%s&area=%s&platid=%s",
                    Configs.CLIENT_TYPE, Configs.plugin_version, String.valueOf(Configs.HTTP_SEQ), getToken(p, UID), UID,
                    getModelWithURLEncode(), Build.VERSION.SDK_INT, AREAID, OPENID, SOURCEID, AUTH_TOKEN, AREAID, AREA, PLATID) + APPEND;
            Configs.HTTP_SEQ++;
            return parameter;
        }
    }

    public static void setAppend(String append){
        APPEND = append;
    }
    protected String getToken(Param p, String uid) {
        String userId = uid == null ? "" : uid;
        // Double MD5: the inner hash covers the request body plus HTTP_KEY, and the outer one adds
        // the uid (null is treated as empty) and the current HTTP_SEQ; req_body must already be
        // set.
        return MD5Util.md5(MD5Util.md5(new String(req_body) + Configs.HTTP_KEY) + userId + Configs.HTTP_SEQ);
    }
    protected String getModelWithURLEncode(){
        // Stores the device model in the static MODEL whenever it is empty, then URL-encodes it
        // for the query.
        if(TextUtils.isEmpty(MODEL)){
            MODEL = Build.MODEL;
        }
        return Uri.encode(MODEL);
    }

    /**
     * 判断token 是否有效
     */
    protected void checkAuthValid() {
        try {
            if (!isAuthValid || AUTH_VALID_PERIOD <= 0) {
                return;
            }

            // Example: period 60000, last auth at 1000, now 62000 gives 61000 > 60000, so a
            // refresh is requested. LAST_AUTH_TIME is reset before the hook runs, so later
            // requests do not trigger again until another full period passes.
            if (System.currentTimeMillis() - LAST_AUTH_TIME > AUTH_VALID_PERIOD) {
                LAST_AUTH_TIME = System.currentTimeMillis();
                doAuthRefresh(OnHttpAuthCallBack.CHECK_TIME_OUT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回调刷新Token
     */
    protected void checkAuthType(int errcode) {
        try {
            if (!isAuthValid || AUTH_VALID_PERIOD <= 0) {
                return;
            }

            // Only TOKEN_EXPIRED (960) triggers a refresh here; every other status is ignored.
            switch (errcode) {
                case OnHttpAuthCallBack.TOKEN_EXPIRED:
                    doAuthRefresh(errcode);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回调刷新Token
     */
    protected void doAuthRefresh(int errcode) {
        try {
            // With no hook registered, refresh requests are dropped.
            if (onHttpAuthCallBack != null) {
                onHttpAuthCallBack.doRefresh(errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置http的header
     */
    public void addHeader(String headerName, String value) {
        client.addHeader(headerName, value);
    }

    /**
     * Called after every reply, success or failure, once the main-thread callback has been posted;
     * that callback may still be pending when this runs. The default does nothing.
     */
    public void onInterceptData(int errorCode, Header[] headers, byte[] responseBody, Param param) {

    }

    public interface OnHttpAuthCallBack {
        int CHECK_TIME_OUT = 1;
        int TOKEN_ERROR = 950;
        int TOKEN_EXPIRED = 960;

        void doRefresh(int errCode);
    }

    public void postReq(final Context context, final HttpBaseUrlProxy.Callback callback, final Param param) {
        HttpThreadPoolMgr.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                // 判断token有效性
                checkAuthValid();

                req_body = convertParamToPbReqBuf(param);
                client.post(context, getUrl(param), req_body, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            if (Configs.Debug) {
                                String response = new String(responseBody, "utf-8");
                                Log.d(TAG, "请求成功" + response);
                                Log.d(TAG, "statusCode : " + statusCode);
                            }
                            // Inside the try, so a decoding or hook error cannot stop parsing and
                            // the callback from running.
                            checkAuthType(statusCode);
                        } catch (Exception ignored) {
                        }

                        parsePbRspBuf(responseBody, param);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuc(statusCode);
                            }
                        });

                        onInterceptData(statusCode, headers, responseBody, param);
                    }

                    @Override
                    public void onFailure(final int statusCode, Header[] headers, byte[] responseBody, final Throwable error) {
                        checkAuthType(statusCode);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail(statusCode);
                            }
                        });

                        if (Configs.Debug) {
                            Log.e(TAG, "请求失败" + error.getMessage());
                        }

                        onInterceptData(statusCode, headers, responseBody, param);
                    }
                });
            }
        });
    }

}
