/*
 * Connects game calls to the Kwai auth SDK and the game's backend for account binding, bind
 * lookup, unbinding and scene-based authorization. bind and commonAuth check the shared user info
 * from KSCommon and initialize the SDK on demand. They then send a code-mode KwaiAuthRequest and
 * forward the returned authorization code, with extraJson, to WKNetworkTools. queryBind and unbind
 * skip the SDK and call the backend directly. Results go to the matching WKTools.On*Result
 * callback: a WKErrors code, a "third" code holding the SDK or server detail, and a JSON payload
 * that is empty on local and network failures.
 */
package com.tencent.tmgp.wksdk.ks;

import com.kwai.auth.ILoginListener;
import com.kwai.auth.KwaiAuthAPI;
import com.kwai.auth.common.InternalResponse;
import com.kwai.auth.login.kwailogin.KwaiAuthRequest;
import com.tencent.tmgp.wksdk.core.WKPlatform;
import com.tencent.tmgp.wksdk.core.bean.UserInfo;
import com.tencent.tmgp.wksdk.core.network.HttpUtils;
import com.tencent.tmgp.wksdk.core.network.INetworkCallback;
import com.tencent.tmgp.wksdk.core.network.KSBindResponse;
import com.tencent.tmgp.wksdk.core.network.WKNetworkTools;
import com.tencent.tmgp.wksdk.core.tools.WKErrors;
import com.tencent.tmgp.wksdk.core.tools.WKLog;
import com.tencent.tmgp.wksdk.core.tools.WKTools;

import org.json.JSONException;
import org.json.JSONObject;

public class KSAuth {

    /**
     * Starts an interactive bind. Failed checks are reported at once through OnBindResult and stop
     * the call; otherwise the result arrives later through the listener built below.
     */
    public void bind(String requiredScopes, String optional1Scopes, String optional0Scopes, final String extraJson) {
        WKLog.d("bind with requiredScopes: " + requiredScopes + ", optional1Scopes: " + optional1Scopes + ", optional0Scopes: " + optional0Scopes + ", extraJson: " + extraJson);
        // A null user info passes this check; only a present but invalid one stops the flow.
        UserInfo userInfo = KSCommon.getCurrentUserInfo();
        if (userInfo != null && !userInfo.isValid()) {
            WKLog.d("current userInfo is invalid, stop authentication, please check your parameters!");
            WKTools.OnBindResult(WKErrors.ERROR_INVALID_ARGUMENT, "Invalid User Info", WKErrors.ERROR_INVALID_ARGUMENT, "Invalid User Info", "");
            return;
        }

        // ensureInit sets up the SDK once and returns false when no current Activity exists;
        // stopping here keeps a request from being sent through an uninitialized KwaiAuthAPI.
        if (!KSCommon.ensureInit()) {
            WKLog.d("KwaiAuthSDK is not init, stop authentication");
            WKTools.OnBindResult(WKErrors.ERROR_INVALID_ARGUMENT, "Init failed, please check", WKErrors.ERROR_INVALID_ARGUMENT, "Init failed, please check", "");
            return;
        }

        // Built before the request so it can capture extraJson; each of its three callbacks ends
        // in one OnBindResult call, so the game gets a single result for whichever path the SDK
        // reports.
        ILoginListener mAuthRequestListener = new ILoginListener() {

            @Override
            public void onSuccess(InternalResponse resp) {
                // Reaching onSuccess only means the SDK returned a response; isSuccess() still
                // separates a granted authorization from an error response, which goes to the
                // THIRD_ERROR branch below.
                if (resp.isSuccess()) {
                    WKLog.d("request Bind with extraJson: " + extraJson);
                    // In "code" auth mode the backend exchange needs this code, so an empty one is
                    // reported as an invalid argument and the backend is not called.
                    if (WKTools.isEmpty(resp.getCode())) {
                        WKLog.d("kuaishou code is empty");
                        WKTools.OnBindResult(WKErrors.ERROR_INVALID_ARGUMENT, "Kuaishou code is empty", WKErrors.ERROR_INVALID_ARGUMENT, "Kuaishou code is empty", "");
                    } else {
                        // The backend gets the code plus the caller's raw extraJson, so a
                        // configBindPlatform block also reaches the server.
                        WKNetworkTools.requestBind(resp.getCode(), extraJson, new INetworkCallback() {
                            @Override
                            public void onResopnse(HttpUtils.Response response) {
                                WKLog.d("onBindResponse with status: " + response.status + ", content: " + response.content);
                                // Any status other than HTTP_OK is reported as a network error,
                                // and the response body is not passed on.
                                if (response.status == HttpUtils.Response.HTTP_OK) {
                                    // The body carries two layers of status: an outer code and
                                    // message, and an inner ret and msg. Success needs both to be
                                    // zero.
                                    KSBindResponse bindResponse = new KSBindResponse(response.content);
                                    int resultCode = bindResponse.getFaasCode();
                                    String resultMsg = bindResponse.getFaasMessage();
                                    int thirdCode = bindResponse.getFaasRet();
                                    String thirdMsg = bindResponse.getFaasMsg();
                                    // Example: faasCode 0 and faasRet 0 gives ERROR_SUCCESS with
                                    // the data JSON. faasCode 0 and faasRet 1001 gives
                                    // ERROR_SERVER_ERROR with third code 1001 and the inner msg.
                                    // faasCode 7 gives ERROR_SERVER_ERROR with third code 7 and
                                    // the outer message, whatever faasRet is.
                                    if (resultCode == 0) {
                                        if (thirdCode == 0) {
                                            WKLog.d("requestBind success, data json string: " + bindResponse.getDataJsonString());
                                            WKTools.OnBindResult(WKErrors.ERROR_SUCCESS, "Success", WKErrors.ERROR_SUCCESS, "success", bindResponse.getDataJsonString());
                                            return;
                                        } else {
                                            WKLog.e("OnBindResult, ret: 5, retMsg: server error, thirdCode: " + thirdCode + ", " +
                                                    "thirdMsg: " + thirdMsg + ", resultJson: " + bindResponse.getDataJsonString());
                                            // The data JSON is still passed on failure, so the
                                            // game can read whatever details the server included.
                                            WKTools.OnBindResult(WKErrors.ERROR_SERVER_ERROR, "server error", thirdCode, thirdMsg, bindResponse.getDataJsonString());
                                        }
                                    } else {
                                        WKLog.e("OnBindResult, ret: 5, retMsg: server error, thirdCode: " + resultCode + ", " +
                                                "thirdMsg: " + resultMsg + ", resultJson: " + bindResponse.getDataJsonString());
                                        // A nonzero outer code takes precedence, so the inner ret
                                        // is not reported in this case.
                                        WKTools.OnBindResult(WKErrors.ERROR_SERVER_ERROR, "server error", resultCode, resultMsg, bindResponse.getDataJsonString());
                                    }

                                } else {
                                    WKLog.e("requestBind error, retCode: 4, retMsg: network error, thirdCode: 4, " +
                                            "thidMsg: network error");
                                    // Both code slots carry ERROR_NETWORK_ERROR and the payload is
                                    // empty, because no body was parsed.
                                    WKTools.OnBindResult(WKErrors.ERROR_NETWORK_ERROR, "network error", WKErrors.ERROR_NETWORK_ERROR, "network error", "");
                                }
                            }
                        });
                    }
                } else {
                    WKLog.d("KuaiShou auth failed with error: " + resp.getErrorCode() + ", msg: " + resp.getErrorMsg());
                    // The SDK's own error code and message are passed through unchanged in the
                    // third slots, under the generic ERROR_THIRD_ERROR.
                    WKTools.OnBindResult(WKErrors.ERROR_THIRD_ERROR, "third error", resp.getErrorCode(), resp.getErrorMsg(), "");
                }
            }

            // Reported the same way as an unsuccessful response, using the SDK's errCode and
            // errMsg; state is only logged.
            @Override
            public void onFailed(String state, int errCode, String errMsg) {
                WKLog.d("auth onFailed, state: " + state + ", errCode: " + errCode + ", errMsg: " + errMsg);
                WKTools.OnBindResult(WKErrors.ERROR_THIRD_ERROR, "third error", errCode, errMsg, "");
            }

            // Cancellation gets ERROR_CANCEL in both slots, so the game can tell it apart from
            // failures.
            @Override
            public void onCancel() {
                WKLog.d("auth onCancel");
                WKTools.OnBindResult(WKErrors.ERROR_CANCEL, "cancel", WKErrors.ERROR_CANCEL, "cancel", "");
            }

        };

        // A state value is generated on each call and attached to the request; it appears in the
        // send log and in onFailed's log, which ties SDK callbacks to this request.
        String state = KSStateGenerator.generateState();
        // The app id comes from WKPlatform and only requiredScopes is passed as scope. The other
        // settings are fixed, and extraJson below can only add bind-platform options before
        // build().
        KwaiAuthRequest.Builder builder = new KwaiAuthRequest.Builder(WKPlatform.getKsAppId(), requiredScopes)
                .setState(state)
                .setAuthMode("code")
                .setLoginType(1)
                .setPlatformArray(new String[]{"kwai_app", "nebula_app"})
                .setEnableOpenStatistics(true);

        // Optional bind platform settings from extraJson
        if (WKTools.isNonEmpty(extraJson)) {
            // Malformed extraJson is tolerated: the JSONException handler logs it and the request
            // still goes out with the fixed settings.
            try {
                JSONObject extraObject = new JSONObject(extraJson);
                // optJSONObject returns null when the key is missing or not an object; in that
                // case the builder is left unchanged.
                JSONObject configObject = extraObject.optJSONObject("configBindPlatform");
                if (configObject != null) {
                    // Missing keys fall back to false and an empty string, so even an empty
                    // configBindPlatform object sets both options explicitly.
                    boolean forceBindPlatform = configObject.optBoolean("forceBindPlatform", false);
                    String bindPlatform = configObject.optString("bindPlatform", "");
                    builder.setForceBindPlatform(forceBindPlatform);
                    // Only setBindPlatform is guarded. If the builder rejects the value, bind
                    // reports an invalid argument and returns without sending any request.
                    try {
                        builder.setBindPlatform(bindPlatform);
                    } catch (IllegalArgumentException e) {
                        WKLog.e("bindPlatform is illegal");
                        WKTools.OnBindResult(WKErrors.ERROR_INVALID_ARGUMENT, "bindPlatform is illegal", WKErrors.ERROR_INVALID_ARGUMENT, "bindPlatform is illegal", "");
                        return;
                    }
                } else {
                    WKLog.d("extraJson has no configBindPlatform, ignore it");
                }
            } catch (JSONException e) {
                WKLog.e("extraJson is not a json object, ignore it");
            }
        }
        // build() runs after all optional settings, so the request reflects whatever extraJson
        // supplied.
        KwaiAuthRequest authRequest = builder.build();
        WKLog.d("begin sendRequest with state: " + state + ", requiredScopes: " + requiredScopes + ", optional1Scopes: " + optional1Scopes + ", optional0Scopes: " + optional0Scopes + ", extraJson: " + extraJson);
        // Launched from WKPlatform's activity; from here on, the result reaches the game only
        // through mAuthRequestListener.
        KwaiAuthAPI.getInstance().sendRequest(WKPlatform.getActivity(), authRequest, mAuthRequestListener);
    }


    /**
     * Looks up bind status on the backend without the SDK, so neither ensureInit nor an
     * authorization code is needed; the identifiers go to WKNetworkTools as given.
     */
    public void queryBind(final String openId, final String roleId, final String partition, final String uid, final String extraJson) {
        WKLog.d("queryBind with openId: " + openId + ", roleId: " + roleId + ", partition: " + partition + ", uid: " + uid + ", extraJson: " + extraJson);
        // Same user-info check as bind, reporting through OnQueryBindResult.
        UserInfo userInfo = KSCommon.getCurrentUserInfo();
        if (userInfo != null && !userInfo.isValid()) {
            WKLog.d("current userInfo is invalid, stop authentication, please check your parameters!");
            WKTools.OnQueryBindResult(WKErrors.ERROR_INVALID_ARGUMENT, "Invalid User Info", WKErrors.ERROR_INVALID_ARGUMENT, "Invalid User Info", "");
            return;
        }

        WKLog.d("request queryBind with openId: " + openId + ", roleId: " + roleId + ", partition: " + partition + ", uid: " + uid);
        // Response handling mirrors bind: HTTP status first, then the outer code, then the inner
        // ret, each reported through OnQueryBindResult.
        WKNetworkTools.requestQueryBind(openId, roleId, partition, uid, new INetworkCallback() {
            @Override
            public void onResopnse(HttpUtils.Response response) {
                WKLog.d("onQueryBindResponse with status: " + response.status + ", content: " + response.content);
                if (response.status == HttpUtils.Response.HTTP_OK) {
                    KSBindResponse bindResponse = new KSBindResponse(response.content);
                    int resultCode = bindResponse.getFaasCode();
                    String resultMsg = bindResponse.getFaasMessage();
                    int thirdCode = bindResponse.getFaasRet();
                    String thirdMsg = bindResponse.getFaasMsg();
                    // Example: outer code 0 with inner ret 0 returns the data JSON as success;
                    // outer 0 with inner ret 2 returns ERROR_SERVER_ERROR with third code 2 and
                    // the inner msg.
                    if (resultCode == 0) {
                        if (thirdCode == 0) {
                            WKLog.d("requestQueryBind success, data json string: " + bindResponse.getDataJsonString());
                            WKTools.OnQueryBindResult(WKErrors.ERROR_SUCCESS, "Success", WKErrors.ERROR_SUCCESS, "success", bindResponse.getDataJsonString());
                            return;
                        } else {
                            WKLog.e("OnQueryBindResult, ret: 5, retMsg: server error, thirdCode: " + thirdCode + ", " +
                                    "thirdMsg: " + thirdMsg + ", resultJson: " + bindResponse.getDataJsonString());
                            WKTools.OnQueryBindResult(WKErrors.ERROR_SERVER_ERROR, "server error", thirdCode, thirdMsg, bindResponse.getDataJsonString());
                        }
                    } else {
                        WKLog.e("OnQueryBindResult, ret: 5, retMsg: server error, thirdCode: " + resultCode + ", " +
                                "thirdMsg: " + resultMsg + ", resultJson: " + bindResponse.getDataJsonString());
                        WKTools.OnQueryBindResult(WKErrors.ERROR_SERVER_ERROR, "server error", resultCode, resultMsg, bindResponse.getDataJsonString());
                    }
                } else {
                    WKLog.e("requestBind error, retCode: 4, retMsg: network error, thirdCode: 4, " +
                            "thidMsg: network error");
                    // A non-OK status yields ERROR_NETWORK_ERROR with an empty payload, whatever
                    // the body contains.
                    WKTools.OnQueryBindResult(WKErrors.ERROR_NETWORK_ERROR, "network error", WKErrors.ERROR_NETWORK_ERROR, "network error", "");
                }
            }
        });
    }

    /**
     * Removes the binding with a backend call alone; like queryBind, it needs no SDK setup or
     * authorization code.
     */
    public void unbind(final String extraJson) {
        WKLog.d("unbind with extraJson: " + extraJson);
        UserInfo userInfo = KSCommon.getCurrentUserInfo();
        // Same user-info check as the other operations, reporting through OnUnbindResult.
        if (userInfo != null && !userInfo.isValid()) {
            WKLog.d("current userInfo is invalid, stop authentication, please check your parameters!");
            WKTools.OnUnbindResult(WKErrors.ERROR_INVALID_ARGUMENT, "Invalid User Info", WKErrors.ERROR_INVALID_ARGUMENT, "Invalid User Info", "");
            return;
        }

        WKLog.d("request unbind");
        WKNetworkTools.requestUnbind(new INetworkCallback() {
            @Override
            public void onResopnse(HttpUtils.Response response) {
                WKLog.d("onUnbindResponse with status: " + response.status + ", content: " + response.content);
                // Uses the same two-layer scheme: success needs HTTP_OK, outer code 0 and inner
                // ret 0.
                if (response.status == HttpUtils.Response.HTTP_OK) {
                    KSBindResponse bindResponse = new KSBindResponse(response.content);
                    int resultCode = bindResponse.getFaasCode();
                    String resultMsg = bindResponse.getFaasMessage();
                    int thirdCode = bindResponse.getFaasRet();
                    String thirdMsg = bindResponse.getFaasMsg();
                    if (resultCode == 0) {
                        if (thirdCode == 0) {
                            WKLog.d("requestUnbind success, data json string: " + bindResponse.getDataJsonString());
                            WKTools.OnUnbindResult(WKErrors.ERROR_SUCCESS, "Success", WKErrors.ERROR_SUCCESS, "success", bindResponse.getDataJsonString());
                            return;
                        } else {
                            WKLog.e("OnUnbindResult, ret: 5, retMsg: server error, thirdCode: " + thirdCode + ", " +
                                    "thirdMsg: " + thirdMsg + ", resultJson: " + bindResponse.getDataJsonString());
                            // A nonzero inner ret goes into the third slots alongside
                            // ERROR_SERVER_ERROR, with the data JSON still attached.
                            WKTools.OnUnbindResult(WKErrors.ERROR_SERVER_ERROR, "server error", thirdCode, thirdMsg, bindResponse.getDataJsonString());
                        }
                    } else {
                        WKLog.e("OnUnbindResult, ret: 5, retMsg: server error, thirdCode: " + resultCode + ", " +
                                "thirdMsg: " + resultMsg + ", resultJson: " + bindResponse.getDataJsonString());
                        // A nonzero outer code is reported in place of the inner ret.
                        WKTools.OnUnbindResult(WKErrors.ERROR_SERVER_ERROR, "server error", resultCode, resultMsg, bindResponse.getDataJsonString());
                    }
                } else {
                    WKLog.e("requestBind error, retCode: 4, retMsg: network error, thirdCode: 4, " +
                            "thidMsg: network error");
                    WKTools.OnUnbindResult(WKErrors.ERROR_NETWORK_ERROR, "network error", WKErrors.ERROR_NETWORK_ERROR, "network error", "");
                }
            }
        });
    }

    // 公共授权认证
    public void commonAuth(final String scene, String requiredScopes, String optional1Scopes, String optional0Scopes, final String extraJson) {
        // Runs the same SDK authorization as bind but exchanges the code through requestCommonAuth
        // with the caller's scene, reporting through OnCommonAuthResult.
        WKLog.d("commonAuth with requiredScopes: " + requiredScopes + ", optional1Scopes: " + optional1Scopes + ", optional0Scopes: " + optional0Scopes + ", extraJson: " + extraJson);
        UserInfo userInfo = KSCommon.getCurrentUserInfo();
        if (userInfo != null && !userInfo.isValid()) {
            WKLog.d("current userInfo is invalid, stop authentication, please check your parameters!");
            WKTools.OnCommonAuthResult(WKErrors.ERROR_INVALID_ARGUMENT, "Invalid User Info", WKErrors.ERROR_INVALID_ARGUMENT, "Invalid User Info", "");
            return;
        }

        // Checked after the user-info check, so an invalid user is reported even when the SDK
        // cannot start.
        if (!KSCommon.ensureInit()) {
            WKLog.d("KwaiAuthSDK is not init, stop authentication");
            WKTools.OnCommonAuthResult(WKErrors.ERROR_INVALID_ARGUMENT, "Init failed, please check", WKErrors.ERROR_INVALID_ARGUMENT, "Init failed, please check", "");
            return;
        }

        // Each path mirrors bind's listener but ends in OnCommonAuthResult.
        ILoginListener mAuthRequestListener = new ILoginListener() {

            @Override
            public void onSuccess(InternalResponse resp) {
                if (resp.isSuccess()) {
                    WKLog.d("request CommonAuth with extraJson: " + extraJson);
                    if (WKTools.isEmpty(resp.getCode())) {
                        WKLog.d("kuaishou code is empty");
                        WKTools.OnCommonAuthResult(WKErrors.ERROR_INVALID_ARGUMENT, "Kuaishou code is empty", WKErrors.ERROR_INVALID_ARGUMENT, "Kuaishou code is empty", "");
                    } else {
                        // scene is final so this asynchronous callback can pass it to the backend
                        // along with the code and extraJson.
                        WKNetworkTools.requestCommonAuth(scene, resp.getCode(), extraJson, new INetworkCallback() {
                            @Override
                            public void onResopnse(HttpUtils.Response response) {
                                WKLog.d("onBindResponse with status: " + response.status + ", content: " + response.content);
                                if (response.status == HttpUtils.Response.HTTP_OK) {
                                    KSBindResponse bindResponse = new KSBindResponse(response.content);
                                    int resultCode = bindResponse.getFaasCode();
                                    String resultMsg = bindResponse.getFaasMessage();
                                    int thirdCode = bindResponse.getFaasRet();
                                    String thirdMsg = bindResponse.getFaasMsg();
                                    // Same mapping as bind: both zero is success; otherwise the
                                    // first nonzero layer, outer before inner, is reported with
                                    // ERROR_SERVER_ERROR.
                                    if (resultCode == 0) {
                                        if (thirdCode == 0) {
                                            WKLog.d("requestCommonAuth success, data json string: " + bindResponse.getDataJsonString());
                                            WKTools.OnCommonAuthResult(WKErrors.ERROR_SUCCESS, "Success", WKErrors.ERROR_SUCCESS, "success", bindResponse.getDataJsonString());
                                            return;
                                        } else {
                                            WKLog.e("OnCommonAuthResult, ret: 5, retMsg: server error, thirdCode: " + thirdCode + ", " +
                                                    "thirdMsg: " + thirdMsg + ", resultJson: " + bindResponse.getDataJsonString());
                                            WKTools.OnCommonAuthResult(WKErrors.ERROR_SERVER_ERROR, "server error", thirdCode, thirdMsg, bindResponse.getDataJsonString());
                                        }
                                    } else {
                                        WKLog.e("OnCommonAuthResult, ret: 5, retMsg: server error, thirdCode: " + resultCode + ", " +
                                                "thirdMsg: " + resultMsg + ", resultJson: " + bindResponse.getDataJsonString());
                                        WKTools.OnCommonAuthResult(WKErrors.ERROR_SERVER_ERROR, "server error", resultCode, resultMsg, bindResponse.getDataJsonString());
                                    }

                                } else {
                                    WKLog.e("requestCommonAuth error, retCode: 4, retMsg: network error, thirdCode: 4, " +
                                            "thidMsg: network error");
                                    WKTools.OnCommonAuthResult(WKErrors.ERROR_NETWORK_ERROR, "network error", WKErrors.ERROR_NETWORK_ERROR, "network error", "");
                                }
                            }
                        });
                    }
                } else {
                    WKLog.d("KuaiShou auth failed with error: " + resp.getErrorCode() + ", msg: " + resp.getErrorMsg());
                    // The SDK's own code and message are passed through under ERROR_THIRD_ERROR.
                    WKTools.OnCommonAuthResult(WKErrors.ERROR_THIRD_ERROR, "third error", resp.getErrorCode(), resp.getErrorMsg(), "");
                }
            }

            @Override
            public void onFailed(String state, int errCode, String errMsg) {
                WKLog.d("auth onFailed, state: " + state + ", errCode: " + errCode + ", errMsg: " + errMsg);
                WKTools.OnCommonAuthResult(WKErrors.ERROR_THIRD_ERROR, "third error", errCode, errMsg, "");
            }

            @Override
            public void onCancel() {
                WKLog.d("auth onCancel");
                // ERROR_CANCEL in both slots, as in bind.
                WKTools.OnCommonAuthResult(WKErrors.ERROR_CANCEL, "cancel", WKErrors.ERROR_CANCEL, "cancel", "");
            }

        };

        // Request settings match bind's, with a state generated on each call.
        String state = KSStateGenerator.generateState();
        KwaiAuthRequest.Builder builder = new KwaiAuthRequest.Builder(WKPlatform.getKsAppId(), requiredScopes)
                .setState(state)
                .setAuthMode("code")
                .setLoginType(1)
                .setPlatformArray(new String[]{"kwai_app", "nebula_app"})
                .setEnableOpenStatistics(true);

        // Optional bind platform settings from extraJson
        if (WKTools.isNonEmpty(extraJson)) {
            // Non-JSON extraJson is logged and ignored; the request is still sent.
            try {
                JSONObject extraObject = new JSONObject(extraJson);
                JSONObject configObject = extraObject.optJSONObject("configBindPlatform");
                if (configObject != null) {
                    boolean forceBindPlatform = configObject.optBoolean("forceBindPlatform", false);
                    String bindPlatform = configObject.optString("bindPlatform", "");
                    builder.setForceBindPlatform(forceBindPlatform);
                    try {
                        // A rejected bindPlatform ends commonAuth here with an invalid-argument
                        // result, and no request is sent.
                        builder.setBindPlatform(bindPlatform);
                    } catch (IllegalArgumentException e) {
                        WKLog.e("bindPlatform is illegal");
                        WKTools.OnCommonAuthResult(WKErrors.ERROR_INVALID_ARGUMENT, "bindPlatform is illegal", WKErrors.ERROR_INVALID_ARGUMENT, "bindPlatform is illegal", "");
                        return;
                    }
                } else {
                    WKLog.d("extraJson has no configBindPlatform, ignore it");
                }
            } catch (JSONException e) {
                WKLog.e("extraJson is not a json object, ignore it");
            }
        }

        KwaiAuthRequest authRequest = builder.build();
        WKLog.d("begin sendRequest with state: " + state + ", requiredScopes: " + requiredScopes + ", optional1Scopes: " + optional1Scopes + ", optional0Scopes: " + optional0Scopes + ", extraJson: " + extraJson);
        // After this call, results reach the game only through the listener above.
        KwaiAuthAPI.getInstance().sendRequest(WKPlatform.getActivity(), authRequest, mAuthRequestListener);
    }
}
