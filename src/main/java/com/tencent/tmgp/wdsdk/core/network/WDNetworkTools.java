/*
 * Builds JSON request bodies for binding, unbinding, bind queries and code fetches, and posts them
 * to the SDK server. Each public request method follows the same path. It reads the current
 * UserInfo, builds the body with a private helper and wraps it with platform settings in URLParams
 * via getUrlParams. It then asks the native getUrl for the target address and finally calls
 * request. The body has to exist before getUrl is called, because URLParams carries it too.
 * request starts a new thread for every call, so callbacks arrive off the calling thread and
 * concurrent requests may finish in any order.
 */
package com.tencent.tmgp.wdsdk.core.network;

import android.net.Uri;

import com.tencent.tmgp.wdsdk.core.WDPlatform;
import com.tencent.tmgp.wdsdk.core.bean.UserInfo;
import com.tencent.tmgp.wdsdk.core.tools.WDLog;
import com.tencent.tmgp.wdsdk.douyin.common.DouyinCommon;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WDNetworkTools {
    /**
     * 15 * 1000 = 15000, the timeout that every request method in this class passes on to
     * HttpUtils.doPost.
     */
    public static final int DEFAULT_TIMEOUT = 15 * 1000;

    /**
     * Keys written into the JSON request bodies; each builder below puts only the subset its
     * server function uses.
     */
    public static final String WD_REQ_PARAM_KEY_CODE = "code";
    public static final String WD_REQ_PARAM_KEY_OPEN_ID = "openid";
    public static final String WD_REQ_PARAM_KEY_ROLE_ID = "roleid";
    public static final String WD_REQ_PARAM_KEY_USER_INFO = "userinfo";
    public static final String WD_REQ_PARAM_KEY_LIVE_LINK = "livelink";

    /**
     * Scene-related keys; getAccessCodePostBody also uses them to look up values in the caller's
     * map before writing them out.
     */
    public static final String WD_REQ_PARAM_KEY_SCENE = "scene";
    public static final String WD_REQ_PARAM_KEY_PARTITION = "partition";
    public static final String WD_REQ_PARAM_KEY_UID = "uid";

    /**
     * 在新线程中向指定URL发起POST请求，并将结果交给回调
     */
    public static void request(final String url, final String postBody, final int timeout, final INetworkCallback callback) {
        WDLog.d("WDNetworkTools request url: " + url + ", postBody: " + postBody + ", timeout: " + timeout);
        // A fresh thread per call with no pool, so nothing limits how many requests run at once,
        // and the callback runs on this worker thread rather than the caller's.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The URL string from getUrl is parsed into a Uri for HttpUtils.doPost; the body
                // and timeout pass through unchanged.
                HttpUtils.Response resp = HttpUtils.doPost(Uri.parse(url), postBody, timeout);
                WDLog.d("WDNetworkTools OnResponse with url: " + url + " status: " + resp.status + " content: \n" + resp.content);
                // A null callback is accepted; the response is then only logged.
                if (callback != null) {
                    callback.onResopnse(resp);
                }
            }
        });

        thread.start();
    }

    /**
     * Reads host, app id, saasid and secret from WDPlatform at call time, so later changes there
     * affect only later requests; url starts as the bare server host and fn names the server
     * function.
     */
    public static URLParams getUrlParams(String fn, String postBody) {
        URLParams params = new URLParams();
        params.fn = fn;
        params.url = WDPlatform.getServerHost();
        params.pdrAppId = WDPlatform.getPdrAppId();
        params.saasId = WDPlatform.getSaasid();
        params.secret = WDPlatform.getSecret();
        params.postBody = postBody;
        return params;
    }

    /**
     * Implemented in native code; its return value is the address request posts to, computed from
     * the params built by getUrlParams.
     */
    public static native String getUrl(URLParams params);

    private static String getBindPostBody(UserInfo currentUserInfo, String accessTicket, String liveLinkData) {
        JSONObject postBody = new JSONObject();
        try {
            postBody.put(WD_REQ_PARAM_KEY_CODE, accessTicket);
            postBody.put(WD_REQ_PARAM_KEY_OPEN_ID, currentUserInfo.getOpenId());
            postBody.put(WD_REQ_PARAM_KEY_ROLE_ID, currentUserInfo.getRoleId());
            postBody.put(WD_REQ_PARAM_KEY_USER_INFO, currentUserInfo.toJsonObject());
            // liveLinkData must be JSON object text; only its livelink member is forwarded, and if
            // that member is absent or not an object, optJSONObject yields null and put leaves the
            // key out.
            JSONObject jsonLiveLink = (new JSONObject(liveLinkData)).optJSONObject(WD_REQ_PARAM_KEY_LIVE_LINK);
            postBody.put(WD_REQ_PARAM_KEY_LIVE_LINK, jsonLiveLink);
        } catch (JSONException e) {
            WDLog.e("Construct bind postBody failed with error: " + e.getMessage());
        }

        return postBody.toString();
    }

    /**
     * Posts to the Binding function with the access ticket as code plus the current user's openid,
     * roleid and userinfo.
     */
    public static void requestBind(String accessTicket, String liveLinkData, INetworkCallback callback) {
        UserInfo currentUserInfo = DouyinCommon.getCurrentUserInfo();
        String postBody = getBindPostBody(currentUserInfo, accessTicket, liveLinkData);
        URLParams params = getUrlParams("Binding", postBody);
        String url = getUrl(params);

        request(url, postBody, DEFAULT_TIMEOUT, callback);
    }

    private static String getUnbindPostBody(UserInfo currentUserInfo) {
        JSONObject postBody = new JSONObject();
        try {
            postBody.put(WD_REQ_PARAM_KEY_OPEN_ID, currentUserInfo.getOpenId());
            postBody.put(WD_REQ_PARAM_KEY_ROLE_ID, currentUserInfo.getRoleId());
            postBody.put(WD_REQ_PARAM_KEY_USER_INFO, currentUserInfo.toJsonObject());
        } catch (JSONException e) {
            WDLog.e("Construct bind postBody failed with error: " + e.getMessage());
            // An empty string is returned on failure, and requestUnbind still posts that empty
            // body.
            return "";
        }

        return postBody.toString();
    }

    public static void requestUnbind(INetworkCallback callback) {
        UserInfo currentUserInfo = DouyinCommon.getCurrentUserInfo();
        String postBody = getUnbindPostBody(currentUserInfo);
        URLParams params = getUrlParams("WzUnbinding", postBody);
        String url = getUrl(params);

        request(url, postBody, DEFAULT_TIMEOUT, callback);
    }

    /**
     * openid and roleid come from the arguments, so a role other than the current user's can be
     * queried, while userinfo still describes the current user.
     */
    private static String getQueryBindPostBody(UserInfo currentUserInfo, String openId, String roleId) {
        JSONObject postBody = new JSONObject();
        try {
            postBody.put(WD_REQ_PARAM_KEY_OPEN_ID, openId);
            postBody.put(WD_REQ_PARAM_KEY_ROLE_ID, roleId);
            postBody.put(WD_REQ_PARAM_KEY_USER_INFO, currentUserInfo.toJsonObject());
        } catch (JSONException e) {
            WDLog.e("Construct query bind postBody failed with error: " + e.getMessage());
            return "";
        }

        return postBody.toString();
    }

    public static void requestQueryBind(String openId, String roleId, INetworkCallback callback) {
        UserInfo currentUserInfo = DouyinCommon.getCurrentUserInfo();
        String postBody = getQueryBindPostBody(currentUserInfo, openId, roleId);
        URLParams params = getUrlParams("QueryIsBind", postBody);
        String url = getUrl(params);

        request(url, postBody, DEFAULT_TIMEOUT, callback);
    }

    /**
     * The GetClientCode body carries only the current user's userinfo object.
     */
    private static String getClientCodePostBody(UserInfo currentUserInfo) {
        JSONObject postBody = new JSONObject();
        try {
            postBody.put(WD_REQ_PARAM_KEY_USER_INFO, currentUserInfo.toJsonObject());
        } catch (JSONException e) {
            WDLog.e("Construct ClientCodePostBody postBody failed with error: " + e.getMessage());
            return "";
        }

        return postBody.toString();
    }

    public static void requestGetClientCode(INetworkCallback callback) {
        UserInfo currentUserInfo = DouyinCommon.getCurrentUserInfo();
        String postBody = getClientCodePostBody(currentUserInfo);
        URLParams params = getUrlParams("GetClientCode", postBody);
        String url = getUrl(params);

        request(url, postBody, DEFAULT_TIMEOUT, callback);
    }

    private static String getAccessCodePostBody(UserInfo currentUserInfo, Map<String, String> requestParams) {
        JSONObject postBody = new JSONObject();
        try {
            postBody.put(WD_REQ_PARAM_KEY_OPEN_ID, currentUserInfo.getOpenId());
            postBody.put(WD_REQ_PARAM_KEY_ROLE_ID, currentUserInfo.getRoleId());
            postBody.put(WD_REQ_PARAM_KEY_USER_INFO, currentUserInfo.toJsonObject());
            // With a null map only the user fields are sent; a key missing from the map gives
            // null, and put with null leaves that key out of the body.
            if (requestParams != null) {
                WDLog.d("getAccessCodePostBody with requestParams: " + requestParams.toString());
                String partition = requestParams.get(WD_REQ_PARAM_KEY_PARTITION);
                String uid = requestParams.get(WD_REQ_PARAM_KEY_UID);
                String scene = requestParams.get(WD_REQ_PARAM_KEY_SCENE);
                postBody.put(WD_REQ_PARAM_KEY_PARTITION, partition);
                postBody.put(WD_REQ_PARAM_KEY_UID, uid);
                postBody.put(WD_REQ_PARAM_KEY_SCENE, scene);
            }
        } catch (JSONException e) {
            WDLog.e("Construct AccessCodePostBody postBody failed with error: " + e.getMessage());
            return "";
        }

        return postBody.toString();
    }

    public static void requestGetAccessCode(Map<String, String> requestParams, INetworkCallback callback) {
        UserInfo currentUserInfo = DouyinCommon.getCurrentUserInfo();
        String postBody = getAccessCodePostBody(currentUserInfo, requestParams);
        URLParams params = getUrlParams("GetAccessCode", postBody);
        String url = getUrl(params);

        request(url, postBody, DEFAULT_TIMEOUT, callback);
    }

    private static String getCommonAuthPostBody(String scene, UserInfo currentUserInfo, String accessTicket, String extraData) {
        JSONObject postBody = new JSONObject();
        try {
            postBody.put(WD_REQ_PARAM_KEY_CODE, accessTicket);
            postBody.put(WD_REQ_PARAM_KEY_SCENE, scene);
            postBody.put(WD_REQ_PARAM_KEY_OPEN_ID, currentUserInfo.getOpenId());
            postBody.put(WD_REQ_PARAM_KEY_ROLE_ID, currentUserInfo.getRoleId());
            postBody.put(WD_REQ_PARAM_KEY_USER_INFO, currentUserInfo.toJsonObject());
            // extraData must parse as a JSON object; only its commoninfo object is forwarded, and
            // an absent or non-object value is dropped as livelink is in getBindPostBody.
            JSONObject commoninfo = (new JSONObject(extraData)).optJSONObject("commoninfo");
            postBody.put("commoninfo", commoninfo);
        } catch (JSONException e) {
            // As in getBindPostBody, a failure is only logged and the partial body is still
            // returned and sent.
            WDLog.e("Construct commonAuth postBody failed with error: " + e.getMessage());
        }

        return postBody.toString();
    }

    public static void requestCommonAuth(String scene, String accessTicket, String extraData, INetworkCallback callback) {
        UserInfo currentUserInfo = DouyinCommon.getCurrentUserInfo();
        String postBody = getCommonAuthPostBody(scene, currentUserInfo, accessTicket, extraData);
        URLParams params = getUrlParams("CommonBinding", postBody);
        String url = getUrl(params);

        request(url, postBody, DEFAULT_TIMEOUT, callback);
    }

    /**
     * openid and roleid here are the caller's values, not the current user's; partition, uid and
     * scene are written as given.
     */
    private static String getCommonQueryBindPostBody(String scene, UserInfo currentUserInfo, String openId, String roleId, String partition, String uid) {
        JSONObject postBody = new JSONObject();
        try {
            postBody.put(WD_REQ_PARAM_KEY_OPEN_ID, openId);
            postBody.put(WD_REQ_PARAM_KEY_ROLE_ID, roleId);
            postBody.put(WD_REQ_PARAM_KEY_PARTITION, partition);
            postBody.put(WD_REQ_PARAM_KEY_UID, uid);
            postBody.put(WD_REQ_PARAM_KEY_SCENE, scene);
            postBody.put(WD_REQ_PARAM_KEY_USER_INFO, currentUserInfo.toJsonObject());
        } catch (JSONException e) {
            WDLog.e("Construct query bind postBody failed with error: " + e.getMessage());
            return "";
        }

        return postBody.toString();
    }

    public static void requestCommonQueryBind(String scene, String openId, String roleId, String partition, String uid, INetworkCallback callback) {
        UserInfo currentUserInfo = DouyinCommon.getCurrentUserInfo();
        String postBody = getCommonQueryBindPostBody(scene, currentUserInfo, openId, roleId, partition, uid);
        URLParams params = getUrlParams("CommonQueryIsBind", postBody);
        String url = getUrl(params);
        request(url, postBody, DEFAULT_TIMEOUT, callback);
    }


    /**
     * openid and roleid come from the current user, while scene, partition and uid come from the
     * caller; the result is posted to CommonWzUnbinding.
     */
    private static String getCommonUnbindPostBody(String scene, UserInfo currentUserInfo, String partition, String uid) {
        JSONObject postBody = new JSONObject();
        try {
            postBody.put(WD_REQ_PARAM_KEY_OPEN_ID, currentUserInfo.getOpenId());
            postBody.put(WD_REQ_PARAM_KEY_ROLE_ID, currentUserInfo.getRoleId());
            postBody.put(WD_REQ_PARAM_KEY_PARTITION, partition);
            postBody.put(WD_REQ_PARAM_KEY_UID, uid);
            postBody.put(WD_REQ_PARAM_KEY_SCENE, scene);
            postBody.put(WD_REQ_PARAM_KEY_USER_INFO, currentUserInfo.toJsonObject());
        } catch (JSONException e) {
            WDLog.e("Construct bind postBody failed with error: " + e.getMessage());
            return "";
        }

        return postBody.toString();
    }

    public static void requestCommonUnbind(String scene, String partition, String uid, INetworkCallback callback) {
        UserInfo currentUserInfo = DouyinCommon.getCurrentUserInfo();
        String postBody = getCommonUnbindPostBody(scene, currentUserInfo, partition, uid);
        URLParams params = getUrlParams("CommonWzUnbinding", postBody);
        String url = getUrl(params);
        request(url, postBody, DEFAULT_TIMEOUT, callback);
    }
}
