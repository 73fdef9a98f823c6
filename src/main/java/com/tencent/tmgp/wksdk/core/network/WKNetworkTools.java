/*
 * Client for the server functions named by each fn string. Each public request method reads the
 * current user from KSCommon and serializes its arguments plus that user into a JSON body. It then
 * bundles the body with the fn name and the WKPlatform settings into URLParams, asks the native
 * getUrl for the target URL, and hands both to request. request posts on a new thread and delivers
 * the Response to the callback on that thread. The body builders catch only JSONException, so a
 * null current user throws on the caller's thread.
 */
package com.tencent.tmgp.wksdk.core.network;

import android.net.Uri;

import com.tencent.tmgp.wksdk.core.WKPlatform;
import com.tencent.tmgp.wksdk.core.bean.UserInfo;
import com.tencent.tmgp.wksdk.core.tools.WKLog;
import com.tencent.tmgp.wksdk.core.tools.WKTools;
import com.tencent.tmgp.wksdk.ks.KSCommon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求工具
 */
public class WKNetworkTools {
    /**
     * Timeout in milliseconds (15 seconds), applied to both connecting and reading by every
     * request method here.
     */
    public static final int DEFAULT_TIMEOUT = 15 * 1000;

    /**
     * Implemented in native code; it receives the complete URLParams, including postBody, and
     * returns the URL that request posts to.
     */
    public static native String getUrl(URLParams params);

    /**
     * Starts one new thread per call, so concurrent requests run in parallel with no ordering
     * between them. The callback runs on that worker thread, never on the caller's, so UI work
     * inside it needs posting to the main thread.
     */
    public static void request(final String url, final String postBody, final int timeout, final INetworkCallback callback) {
        WKLog.d("WKNetworkTools request url: " + url + ", postBody: " + postBody + ", timeout: " + timeout);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtils.Response response = HttpUtils.doPost(Uri.parse(url), postBody, timeout);
                WKLog.d("WKNetworkTools OnResponse with url: " + url + " status: " + response.status + " content: \n" + response.content);
                // doPost always returns a Response, so the callback sees either a real status or
                // -1; a null callback simply drops the result.
                if (callback != null) {
                    callback.onResopnse(response);
                }
            }
        }).start();
    }

    /**
     * Reads the host, app id, saas id and secret from WKPlatform on every call, so changed
     * platform settings apply to the next request.
     */
    public static URLParams getUrlParams(String fn, String postBody) {
        URLParams urlParams = new URLParams();
        urlParams.fn = fn;
        urlParams.url = WKPlatform.getServerHost();
        urlParams.pdrAppId = WKPlatform.getPdrAppId();
        urlParams.saasId = WKPlatform.getSaasid();
        urlParams.secret = WKPlatform.getSecret();
        urlParams.postBody = postBody;
        return urlParams;
    }

    /**
     * Builds the Binding body from the current user plus code. On a JSONException, for example
     * when info is not valid JSON, the fields put so far are still returned rather than an empty
     * string.
     */
    private static String getBindPostBody(UserInfo userInfo, String code, String info) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("openid", userInfo.getOpenId());
            json.put("partition", userInfo.getPartition());
            json.put("roleid", userInfo.getRoleId());
            json.put("uid", userInfo.getUid());
            json.put("userinfo", userInfo.toJsonObject());
            if (WKTools.isNonEmpty(info)) {
                JSONObject infoJson = new JSONObject(info);
                // optJSONObject gives null when info has no commoninfo object, and putting null
                // removes the key, so the body then has no commoninfo field.
                json.put("commoninfo", infoJson.optJSONObject("commoninfo"));
            }
        } catch (JSONException e) {
            WKLog.e("Construct bind postBody failed with error: " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * code comes from the caller; info is optional, and only its commoninfo object is forwarded.
     */
    public static void requestBind(String code, String info, INetworkCallback callback) {
        UserInfo userInfo = KSCommon.getCurrentUserInfo();
        String fn = "Binding";
        String postBody = getBindPostBody(userInfo, code, info);
        URLParams paramsObject = getUrlParams(fn, postBody);
        String url = getUrl(paramsObject);
        // The body is built before getUrl because URLParams carries it.
        request(url, postBody, DEFAULT_TIMEOUT, callback);
    }

    /**
     * Has the same identity fields as the bind body but no code or commoninfo; returns an empty
     * string if building fails.
     */
    private static String getUnbindPostBody(UserInfo userInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("openid", userInfo.getOpenId());
            json.put("partition", userInfo.getPartition());
            json.put("roleid", userInfo.getRoleId());
            json.put("uid", userInfo.getUid());
            json.put("userinfo", userInfo.toJsonObject());
        } catch (JSONException e) {
            WKLog.e("Construct bind postBody failed with error: " + e.getMessage());
            return "";
        }
        return json.toString();
    }

    /**
     * Unbinds the current user under fn WzUnbinding and takes nothing beyond the callback.
     */
    public static void requestUnbind(INetworkCallback callback) {
        UserInfo userInfo = KSCommon.getCurrentUserInfo();
        String fn = "WzUnbinding";
        String postBody = getUnbindPostBody(userInfo);
        URLParams paramsObject = getUrlParams(fn, postBody);
        String url = getUrl(paramsObject);
        request(url, postBody, DEFAULT_TIMEOUT, callback);
    }

    /**
     * Identity fields come from the arguments, not from userInfo, so any player can be queried
     * while the userinfo field still describes the current user.
     */
    private static String getQueryBindPostBody(UserInfo userInfo, String openId, String roleId, String partition, String uid) {
        JSONObject json = new JSONObject();
        try {
            json.put("openid", openId);
            json.put("roleid", roleId);
            json.put("partition", partition);
            json.put("uid", uid);
            json.put("userinfo", userInfo.toJsonObject());
        } catch (JSONException e) {
            WKLog.e("Construct query bind postBody failed with error: " + e.getMessage());
            return "";
        }
        return json.toString();
    }

    public static void requestQueryBind(String openId, String roleId, String partition, String uid, INetworkCallback callback) {
        UserInfo userInfo = KSCommon.getCurrentUserInfo();
        String fn = "QueryIsBind";
        String postBody = getQueryBindPostBody(userInfo, openId, roleId, partition, uid);
        URLParams paramsObject = getUrlParams(fn, postBody);
        String url = getUrl(paramsObject);
        request(url, postBody, DEFAULT_TIMEOUT, callback);
    }

    /**
     * Like the bind body with an added scene field; it also returns a partial body when info fails
     * to parse.
     */
    private static String getCommonAuthPostBody(String scene, UserInfo userInfo, String code, String info) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("scene", scene);
            json.put("openid", userInfo.getOpenId());
            json.put("roleid", userInfo.getRoleId());
            json.put("partition", userInfo.getPartition());
            json.put("uid", userInfo.getUid());
            json.put("userinfo", userInfo.toJsonObject());
            if (WKTools.isNonEmpty(info)) {
                JSONObject infoJson = new JSONObject(info);
                json.put("commoninfo", infoJson.optJSONObject("commoninfo"));
            }
        } catch (JSONException e) {
            WKLog.e("Construct commonAuth postBody failed with error: " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Posts under fn CommonBinding, passing scene through unchecked.
     */
    public static void requestCommonAuth(String scene, String code, String info, INetworkCallback callback) {
        UserInfo userInfo = KSCommon.getCurrentUserInfo();
        String fn = "CommonBinding";
        String postBody = getCommonAuthPostBody(scene, userInfo, code, info);
        URLParams paramsObject = getUrlParams(fn, postBody);
        String url = getUrl(paramsObject);
        request(url, postBody, DEFAULT_TIMEOUT, callback);
    }

    /**
     * Same layout as the query-bind body: argument identity fields plus the current user's
     * userinfo.
     */
    private static String getQueryKsUserInfoPostBody(UserInfo userInfo, String openId, String roleId, String partition, String uid) {
        JSONObject json = new JSONObject();
        try {
            json.put("openid", openId);
            json.put("roleid", roleId);
            json.put("partition", partition);
            json.put("uid", uid);
            json.put("userinfo", userInfo.toJsonObject());
        } catch (JSONException e) {
            WKLog.e("Construct query bind postBody failed with error: " + e.getMessage());
            return "";
        }
        return json.toString();
    }

    public static void requestQueryKsUserInfo(String openId, String roleId, String partition, String uid, INetworkCallback callback) {
        UserInfo userInfo = KSCommon.getCurrentUserInfo();
        String fn = "QueryKsUserInfo";
        String postBody = getQueryKsUserInfoPostBody(userInfo, openId, roleId, partition, uid);
        URLParams paramsObject = getUrlParams(fn, postBody);
        String url = getUrl(paramsObject);
        request(url, postBody, DEFAULT_TIMEOUT, callback);
    }

    /**
     * Same layout as the user-info query body.
     */
    private static String getQueryKsVideoCountPostBody(UserInfo userInfo, String openId, String roleId, String partition, String uid) {
        JSONObject json = new JSONObject();
        try {
            json.put("openid", openId);
            json.put("roleid", roleId);
            json.put("partition", partition);
            json.put("uid", uid);
            json.put("userinfo", userInfo.toJsonObject());
        } catch (JSONException e) {
            WKLog.e("Construct query bind postBody failed with error: " + e.getMessage());
            return "";
        }
        return json.toString();
    }

    /**
     * Posts openid, roleid, partition, uid and userinfo under fn QueryKsVideoCount.
     */
    public static void requestQueryKsVideoCount(String openId, String roleId, String partition, String uid, INetworkCallback callback) {
        UserInfo userInfo = KSCommon.getCurrentUserInfo();
        String fn = "QueryKsVideoCount";
        String postBody = getQueryKsUserInfoPostBody(userInfo, openId, roleId, partition, uid);
        URLParams paramsObject = getUrlParams(fn, postBody);
        String url = getUrl(paramsObject);
        request(url, postBody, DEFAULT_TIMEOUT, callback);
    }

    /**
     * Adds photoId to the usual argument identity fields and userinfo.
     */
    private static String getQueryKsVideoInfoPostBody(UserInfo userInfo, String photoId, String openId, String roleId, String partition, String uid) {
        JSONObject json = new JSONObject();
        try {
            json.put("openid", openId);
            json.put("roleid", roleId);
            json.put("partition", partition);
            json.put("photoId", photoId);
            json.put("uid", uid);
            json.put("userinfo", userInfo.toJsonObject());
        } catch (JSONException e) {
            WKLog.e("Construct query bind postBody failed with error: " + e.getMessage());
            return "";
        }
        return json.toString();
    }

    public static void requestQueryKsVideoInfo(String photoId, String openId, String roleId, String partition, String uid, INetworkCallback callback) {
        UserInfo userInfo = KSCommon.getCurrentUserInfo();
        String fn = "QueryKsVideoInfo";
        String postBody = getQueryKsVideoInfoPostBody(userInfo, photoId, openId, roleId, partition, uid);
        URLParams paramsObject = getUrlParams(fn, postBody);
        String url = getUrl(paramsObject);
        request(url, postBody, DEFAULT_TIMEOUT, callback);
    }

    /**
     * count is stored as a JSON number. A null cursor makes the put remove the key, so the body
     * then has no cursor field.
     */
    private static String getQueryKsVideoListPostBody(UserInfo userInfo, int count, String cursor, String openId, String roleId, String partition, String uid) {
        JSONObject json = new JSONObject();
        try {
            json.put("count", count);
            json.put("cursor", cursor);
            json.put("openid", openId);
            json.put("roleid", roleId);
            json.put("partition", partition);
            json.put("uid", uid);
            json.put("userinfo", userInfo.toJsonObject());
        } catch (JSONException e) {
            WKLog.e("Construct query bind postBody failed with error: " + e.getMessage());
            return "";
        }
        return json.toString();
    }

    /**
     * Posts under fn QueryKsVideoList; count and cursor go into the body unchanged, with no range
     * check here.
     */
    public static void requestQueryKsVideoList(int count, String cursor, String openId, String roleId, String partition, String uid, INetworkCallback callback) {
        UserInfo userInfo = KSCommon.getCurrentUserInfo();
        String fn = "QueryKsVideoList";
        String postBody = getQueryKsVideoListPostBody(userInfo, count, cursor, openId, roleId, partition, uid);
        URLParams paramsObject = getUrlParams(fn, postBody);
        String url = getUrl(paramsObject);
        request(url, postBody, DEFAULT_TIMEOUT, callback);
    }

}
