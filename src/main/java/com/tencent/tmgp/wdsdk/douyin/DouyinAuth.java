/*
 * Connects game-side Douyin account operations (bind, unbind, query bind, auth, access ticket) to
 * the Douyin open SDK and a backend. Each outcome is reported through the matching WDTools
 * On...Result callback. Every public method first builds a UserInfo from the caller's account
 * fields and keeps it as DouyinCommon's current user only if it is valid. bind and commonAuth then
 * initialise the SDK, create the open API held in mDouyinOpenApi, and register a handler in
 * DouYinEntryActivity's message queue under DOUYIN_AUTH_CALLBACK before calling authorize. That
 * handler forwards the returned auth code to WDNetworkTools. The unbind and query methods call
 * WDNetworkTools directly without the SDK, and getAccessTicket reads or refreshes a ticket through
 * the ticket API.
 */
package com.tencent.tmgp.wdsdk.douyin;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.core.OpenCallback;
import com.bytedance.sdk.open.aweme.openticket.api.DouYinTicketApi;
import com.bytedance.sdk.open.aweme.openticket.openmodel.AccessTicketData;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.tencent.tmgp.wdsdk.core.WDPlatform;
import com.tencent.tmgp.wdsdk.core.bean.UserInfo;
import com.tencent.tmgp.wdsdk.core.network.DouyinBindResponse;
import com.tencent.tmgp.wdsdk.core.network.HttpUtils;
import com.tencent.tmgp.wdsdk.core.network.INetworkCallback;
import com.tencent.tmgp.wdsdk.core.network.WDNetworkTools;
import com.tencent.tmgp.wdsdk.core.tools.WDErrors;
import com.tencent.tmgp.wdsdk.core.tools.WDLog;
import com.tencent.tmgp.wdsdk.core.tools.WDTools;
import com.tencent.tmgp.wdsdk.douyin.common.DouYinEntryActivity;
import com.tencent.tmgp.wdsdk.douyin.common.DouyinCommon;
import com.tencent.tmgp.wdsdk.douyin.services.DyOpenHostTicketServiceImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state apart from the last created open API. Early validation failures
 * report their result synchronously before the method returns; SDK and network outcomes arrive
 * later through callbacks.
 */
public class DouyinAuth {
    /**
     * Used twice with the same text: as the key read from the caller's extraJson, and as the key
     * of the Bundle attached to the authorization request. Changing it changes both the accepted
     * input field and what Douyin receives.
     */
    private static final String DY_OPEN_EXTRA_KEY = "open_extra";

    /**
     * Shared by bind and commonAuth and overwritten by each call, so the instance always belongs
     * to the most recent authorization that got past init.
     */
    private DouYinOpenApi mDouyinOpenApi;

    /**
     * Starts a Douyin authorization and, once it succeeds, binds the account on the backend.
     * Invalid user info, a failed init or a null API each end with an immediate OnBindResult and a
     * return. Otherwise the result arrives later through the queued handler and handleResponse.
     * permission becomes the request scope as given. extraJson is used twice: once to pull
     * open_extra for the request, and once, unchanged, for the bind request.
     */
    public void bind(String openId, String accessToken, String accountType, String roleID, String permission, final String extraJson) {
        // The access token is never written out: a non-null token logs as *** and a null one logs
        // as null.
        WDLog.d("bind with openId: " + openId + ", accessToken: " + (accessToken != null ? "***" : null) + ", accountType: "
            + accountType + ", roleId: " + roleID + ", permission" + permission + ", extraJson: " + extraJson);

        // 保存 userinfo ，网络请求需要
        final UserInfo userInfo = new UserInfo(openId, accessToken, accountType, roleID);
        // On invalid input the previously stored current user stays in place, because
        // setCurrentUserInfo is reached only in the valid branch.
        if (!userInfo.isValid()) {
            WDLog.e("invalid user info, please check");
            WDTools.OnBindResult(WDErrors.ERROR_INVALID_ARGUMENT,
                "Invalid User Info",
                WDErrors.ERROR_INVALID_ARGUMENT,
                "Invalid User Info", "");
            return;
        } else {
            DouyinCommon.setCurrentUserInfo(userInfo);
        }

        // The user info is stored before init runs, so a failed init still leaves the new user as
        // the current one.
        if (!DouyinCommon.ensureInit()) {
            WDLog.e("DouyinAuth ensureInit failed");
            WDTools.OnBindResult(WDErrors.ERROR_INVALID_ARGUMENT,
                "Init failed, please check",
                WDErrors.ERROR_INVALID_ARGUMENT,
                "Init failed, please check", "");
            return;
        }

        //创建抖音OpenApi实例
        mDouyinOpenApi = DouyinCommon.createDouyinOpenApi();
        // A null API means no authorization can start; this is reported as a third-party error
        // with ERROR_THIRD_ERROR in both code slots.
        if (mDouyinOpenApi == null) {
            WDLog.e("DouyinAuth Create douyin api failed");
            WDTools.OnBindResult(WDErrors.ERROR_THIRD_ERROR,
                "Douyin api create failed",
                WDErrors.ERROR_THIRD_ERROR,
                "Douyin api create failed", "");
            return;
        }

        // 注册授权回调内部处理
        DouYinEntryActivity.mDouyinMessagesQueue.put(DouYinEntryActivity.DOUYIN_AUTH_CALLBACK, new IApiEventHandler() {
            // The handler stays in the queue until one of its three methods removes it. onReq only
            // removes it and sends no bind result, so the caller hears nothing in that case.
            // commonAuth registers under the same key.
            @Override
            public void onReq(BaseReq baseReq) {
                DouYinEntryActivity.mDouyinMessagesQueue.delete(DouYinEntryActivity.DOUYIN_AUTH_CALLBACK);
            }

            @Override
            public void onResp(BaseResp baseResp) {
                // Removal of the queue entry happens inside handleResponse, so this path does not
                // delete it itself.
                handleResponse(baseResp, extraJson);
            }

            @Override
            public void onErrorIntent(Intent intent) {
                WDLog.e("DouyinAuth onErrorIntent");
                // The entry is deleted before the failure is reported, so a later Douyin callback
                // is not routed to this finished bind.
                DouYinEntryActivity.mDouyinMessagesQueue.delete(DouYinEntryActivity.DOUYIN_AUTH_CALLBACK);
                WDTools.OnBindResult(WDErrors.ERROR_THIRD_ERROR,
                    "third error", WDErrors.ERROR_THIRD_ERROR, "third error", "");
            }
        });

        // 发起授权请求
        Authorization.Request request = new Authorization.Request();
        request.scope = permission;
        // Names DouYinEntryActivity as the local entry that receives Douyin's reply; the handler
        // queued above is looked up there.
        request.callerLocalEntry =  DouYinEntryActivity.class.getCanonicalName();

        //是否有额外信息
        String openExtra = "";
        try {
            // Malformed extraJson throws JSONException here. The catch below only logs it, so
            // authorization still goes ahead without extras.
            JSONObject extraJsonObj = new JSONObject(extraJson);
            // optString yields an empty string when the key is absent. For example,
            // {"open_extra":"abc"} attaches a Bundle holding open_extra=abc, while {} or
            // {"open_extra":""} leaves request.extras unset.
            openExtra = extraJsonObj.optString(DY_OPEN_EXTRA_KEY);
            if (WDTools.isNonEmpty(openExtra)) {
                WDLog.d("the value for open_extra is: " + openExtra);
                Bundle extraData = new Bundle();
                extraData.putString(DY_OPEN_EXTRA_KEY, openExtra);
                request.extras = extraData;
            } else {
                WDLog.d("the value for open_extra is empty");
            }
        } catch (JSONException e) {
            // Parse failure is only logged; it does not end the bind.
            WDLog.e("parsing extraJson open_extra failed");
        }

        // Returns right after launching; the outcome comes back through the queued handler.
        mDouyinOpenApi.authorize(request);
    }

    /**
     * Removes the auth handler first, so each authorization is handled at most once. Only an
     * Authorization.Response is acted on; for any other response type the method returns after the
     * removal without reporting a bind result.
     */
    private void handleResponse(BaseResp baseResp, final String extraJson) {
        DouYinEntryActivity.mDouyinMessagesQueue.delete(DouYinEntryActivity.DOUYIN_AUTH_CALLBACK);
        if (baseResp instanceof Authorization.Response) {
            Authorization.Response authResp = (Authorization.Response) baseResp;
            // On success the short-lived auth code, not the caller's access token, goes to the
            // backend bind request, together with the caller's extraJson.
            if (authResp.isSuccess()) {
                WDLog.d("DouyinAuth auth success, accessCode: " + (authResp.authCode != null ? "***" : null) + ", with permission: "
                    + authResp.grantedPermissions + ", with extraJson: " + extraJson);
                // 授权成功触发业务的绑定请求
                WDNetworkTools.requestBind(authResp.authCode, extraJson, new INetworkCallback() {
                    @Override
                    public void onResopnse(HttpUtils.Response response) {
                        WDLog.d("requestBind on request response, content: " + response.content);
                        // The HTTP status is checked before the body is parsed; a non-OK response
                        // never builds a DouyinBindResponse.
                        if (response.status == HttpUtils.Response.HTTP_OK) {
                            DouyinBindResponse res = new DouyinBindResponse(response.content);
                            int faasCode = res.getFaasCode();
                            String faasMessage = res.getFaasMessage();
                            int faasRet = res.getFaasRet();
                            String faasMsg = res.getFaasMsg();

                            // Two levels of status are decoded: faasCode is checked first, and
                            // faasRet only when faasCode is 0. Example: faasCode 0 and faasRet 0
                            // gives ERROR_SUCCESS with the data JSON; faasCode 0 and faasRet 7
                            // gives ERROR_SERVER_ERROR with 7 and faasMsg as the third code and
                            // message.
                            if (faasCode == 0) {
                                if (faasRet == 0) {
                                    WDLog.d("requestBind success, data json string: " + res.getDataJsonString());
                                    WDTools.OnBindResult(WDErrors.ERROR_SUCCESS, "Success",
                                        WDErrors.ERROR_SUCCESS, "success", res.getDataJsonString());
                                } else {
                                    WDLog.e("OnBindResult, ret: 5, retMsg: server error"
                                        + ", thirdCode: " + faasRet + ", thirdMsg: " + faasMsg
                                        + ", resultJson: " + res.getDataJsonString());
                                    // The backend's data JSON is passed along even on failure, so
                                    // the caller can still inspect it.
                                    WDTools.OnBindResult(WDErrors.ERROR_SERVER_ERROR,
                                        "server error",
                                        faasRet, faasMsg, res.getDataJsonString());
                                }
                            } else {
                                // A nonzero faasCode wins over faasRet. Example: faasCode 2 with
                                // faasRet 9 reports 2 and faasMessage, and faasRet is ignored.
                                WDLog.e("OnBindResult, ret: 5, retMsg: server error"
                                    + ", thirdCode: " + faasCode + ", thirdMsg: " + faasMessage
                                    + ", resultJson: " + res.getDataJsonString());
                                WDTools.OnBindResult(WDErrors.ERROR_SERVER_ERROR,
                                    "server error",
                                    faasCode, faasMessage, res.getDataJsonString());
                            }

                        } else {
                            WDLog.e("requestBind error, retCode: 4, retMsg: network error, thirdCode: 4, thidMsg: network error");

                            // Network failures carry ERROR_NETWORK_ERROR in both code slots and an
                            // empty data string.
                            WDTools.OnBindResult(WDErrors.ERROR_NETWORK_ERROR,
                                "network error",
                                WDErrors.ERROR_NETWORK_ERROR,
                                "network error", "");
                        }
                    }
                });
            } else {
                // A Douyin-side refusal or cancel is reported as a third-party error, with
                // Douyin's own errorCode and errorMsg in the third slots.
                WDLog.d("DouyinAuth auth failed with permission: " + authResp.grantedPermissions + ", errorCode: "
                    + authResp.errorCode + ", errorMsg: " + authResp.errorMsg);

                WDTools.OnBindResult(WDErrors.ERROR_THIRD_ERROR,
                    "third error", authResp.errorCode, authResp.errorMsg, "");
            }
        }
    }

    /**
     * Removes the backend binding without involving the Douyin SDK, so no init or API creation is
     * needed. Apart from the stored user info, extraJson is only logged; requestUnbind receives
     * just the callback. Results go through OnUnbindResult, with the same code mapping as bind.
     */
    public void unbind(String openId, String accessToken, String accountType, String roleId, String extraJson) {
        WDLog.d("unbind with openId: " + openId + ", accessToken: " + (accessToken != null ? "***" : null) + ", accountType: "
            + accountType + ", roleId: " + roleId + ", extraJson: " + extraJson);

        // 保存 userinfo ，网络请求需要
        final UserInfo userInfo = new UserInfo(openId, accessToken, accountType, roleId);
        // As in bind, a rejected user leaves the earlier current user in DouyinCommon.
        if (!userInfo.isValid()) {
            WDLog.e("invalid user info, please check");
            WDTools.OnUnbindResult(WDErrors.ERROR_INVALID_ARGUMENT,
                "Invalid User Info",
                WDErrors.ERROR_INVALID_ARGUMENT,
                "Invalid User Info", "");

            return;
        } else {
            DouyinCommon.setCurrentUserInfo(userInfo);
        }

        // The response is decoded the same way as bind: a non-OK status is a network error, a
        // nonzero faasCode or faasRet is a server error, and both zero is success with the data
        // JSON.
        WDNetworkTools.requestUnbind(new INetworkCallback() {
            @Override
            public void onResopnse(HttpUtils.Response response) {
                WDLog.d("requestUnbind on request response, content: " + response.content);
                if (response.status == HttpUtils.Response.HTTP_OK) {
                    DouyinBindResponse res = new DouyinBindResponse(response.content);
                    int faasCode = res.getFaasCode();
                    String faasMessage = res.getFaasMessage();
                    int faasRet = res.getFaasRet();
                    String faasMsg = res.getFaasMsg();

                    // faasCode is checked before faasRet here as well, so the caller's third code
                    // is faasCode whenever it is nonzero.
                    if (faasCode == 0) {
                        if (faasRet == 0) {
                            WDLog.d("requestUnbind success, data json string: " + res.getDataJsonString());
                            WDTools.OnUnbindResult(WDErrors.ERROR_SUCCESS, "Success",
                                WDErrors.ERROR_SUCCESS, "success", res.getDataJsonString());
                        } else {
                            WDLog.e("OnUnbindResult, ret: 5, retMsg: server error"
                                + ", thirdCode: " + faasRet + ", thirdMsg: " + faasMsg
                                + ", resultJson: " + res.getDataJsonString());
                            WDTools.OnUnbindResult(WDErrors.ERROR_SERVER_ERROR,
                                "server error",
                                faasRet, faasMsg, res.getDataJsonString());
                        }
                    } else {
                        WDLog.e("OnUnbindResult, ret: 5, retMsg: server error"
                            + ", thirdCode: " + faasCode + ", thirdMsg: " + faasMessage
                            + ", resultJson: " + res.getDataJsonString());
                        WDTools.OnUnbindResult(WDErrors.ERROR_SERVER_ERROR,
                            "server error",
                            faasCode, faasMessage, res.getDataJsonString());
                    }
                } else {
                    WDLog.e("requestBind error, retCode: 4, retMsg: network error, thirdCode: 4, thidMsg: network error");
                    // The body is not read on a network failure, so the result data is empty.
                    WDTools.OnUnbindResult(WDErrors.ERROR_NETWORK_ERROR,
                        "network error",
                        WDErrors.ERROR_NETWORK_ERROR,
                        "network error", "");
                }
            }
        });
    }

    /**
     * Asks the backend whether the target account and role are bound, on behalf of the validated
     * current user. No Douyin SDK call is made, and extraJson is only logged. Results go through
     * OnQueryBindResult.
     */
    public void queryBind(String openId, String accessToken, String accountType, String roleId, String targetOpenId, String targetRoleId, String extraJson) {
        WDLog.d("queryBind with openId: " + openId + ", accessToken: " + (accessToken != null ? "***" : null) + ", accountType: "
            + accountType + ", roleId: " + roleId + ", targetOpenId" + targetOpenId + ", targetRoleId" + targetRoleId + ", extraJson: " + extraJson);
        // 保存 userinfo ，网络请求需要
        UserInfo userInfo = new UserInfo(openId, accessToken, accountType, roleId);
        if (!userInfo.isValid()) {
            WDLog.e("invalid user info, please check");
            WDTools.OnQueryBindResult(WDErrors.ERROR_INVALID_ARGUMENT,
                "Invalid User Info",
                WDErrors.ERROR_INVALID_ARGUMENT,
                "Invalid User Info", "");
            return;
        } else {
            DouyinCommon.setCurrentUserInfo(userInfo);
        }

        // Only the target ids travel as arguments; the caller's own identity is what was just
        // stored in DouyinCommon.
        WDNetworkTools.requestQueryBind(targetOpenId, targetRoleId, new INetworkCallback() {
            @Override
            public void onResopnse(HttpUtils.Response response) {
                WDLog.d("requestQueryBind on request response, content: " + response.content);
                if (response.status == HttpUtils.Response.HTTP_OK) {
                    DouyinBindResponse res = new DouyinBindResponse(response.content);

                    int faasCode = res.getFaasCode();
                    String faasMessage = res.getFaasMessage();
                    int faasRet = res.getFaasRet();
                    String faasMsg = res.getFaasMsg();

                    // Success needs both faasCode and faasRet to be 0. Otherwise whichever of the
                    // two is nonzero is reported as the third code, with faasCode taking priority.
                    if (faasCode == 0) {
                        if (faasRet == 0) {
                            WDLog.d("requestQueryBind success, data json string: " + res.getDataJsonString());

                            WDTools.OnQueryBindResult(WDErrors.ERROR_SUCCESS,
                                "Success",
                                WDErrors.ERROR_SUCCESS,
                                "success", res.getDataJsonString());

                        } else {
                            WDLog.e("OnQueryBindResult, ret: 5, retMsg: server error"
                                + ", thirdCode: " + faasRet + ", thirdMsg: " + faasMsg
                                + ", resultJson: " + res.getDataJsonString());
                            WDTools.OnQueryBindResult(WDErrors.ERROR_SERVER_ERROR,
                                "server error",
                                faasRet, faasMsg, res.getDataJsonString());
                        }

                    } else {
                        WDLog.e("OnQueryBindResult, ret: 5, retMsg: server error"
                            + ", thirdCode: " + faasCode + ", thirdMsg: " + faasMessage
                            + ", resultJson: " + res.getDataJsonString());
                        WDTools.OnQueryBindResult(WDErrors.ERROR_SERVER_ERROR,
                            "server error",
                            faasCode, faasMessage, res.getDataJsonString());
                    }
                } else {
                    WDLog.e("requestBind error, retCode: 4, retMsg: network error, thirdCode: 4, thidMsg: network error");

                    // A non-OK HTTP status maps to ERROR_NETWORK_ERROR, with no data.
                    WDTools.OnQueryBindResult(WDErrors.ERROR_NETWORK_ERROR,
                        "network error",
                        WDErrors.ERROR_NETWORK_ERROR,
                        "network error", "");
                }
            }
        });
    }

    /**
     * Does the same work as bind, but carries a scene string through to the backend and reports
     * through OnCommonAuthResult. It shares mDouyinOpenApi and the DOUYIN_AUTH_CALLBACK queue key
     * with bind. Early failures report synchronously; the SDK and network outcomes arrive later
     * via handleCommonAuthResponse.
     */
    public void commonAuth(String scene, String openId, String accessToken, String accountType, String roleID, String permission, final String extraJson) {
        WDLog.d("commonAuth with scene: " + scene + " openId: " + openId + ", accessToken: " + (accessToken != null ? "***" : null) + ", accountType: "
            + accountType + ", roleId: " + roleID + ", permission" + permission + ", extraJson: " + extraJson);

        // 保存 userinfo ，网络请求需要
        final UserInfo userInfo = new UserInfo(openId, accessToken, accountType, roleID);
        // An invalid user is rejected before any SDK work, and the stored current user is left
        // unchanged.
        if (!userInfo.isValid()) {
            WDLog.e("invalid user info, please check");
            WDTools.OnCommonAuthResult(WDErrors.ERROR_INVALID_ARGUMENT,
                "Invalid User Info",
                WDErrors.ERROR_INVALID_ARGUMENT,
                "Invalid User Info", "");
            return;
        } else {
            DouyinCommon.setCurrentUserInfo(userInfo);
        }

        // User info is already stored at this point, so it remains the current user even if init
        // fails.
        if (!DouyinCommon.ensureInit()) {
            WDLog.e("DouyinAuth ensureInit failed");
            WDTools.OnCommonAuthResult(WDErrors.ERROR_INVALID_ARGUMENT,
                "Init failed, please check",
                WDErrors.ERROR_INVALID_ARGUMENT,
                "Init failed, please check", "");
            return;
        }

        //创建抖音OpenApi实例
        mDouyinOpenApi = DouyinCommon.createDouyinOpenApi();
        // A null API ends the call with ERROR_THIRD_ERROR in both code slots.
        if (mDouyinOpenApi == null) {
            WDLog.e("DouyinAuth Create douyin api failed");
            WDTools.OnCommonAuthResult(WDErrors.ERROR_THIRD_ERROR,
                "Douyin api create failed",
                WDErrors.ERROR_THIRD_ERROR,
                "Douyin api create failed", "");
            return;
        }

        // 注册授权回调内部处理
        DouYinEntryActivity.mDouyinMessagesQueue.put(DouYinEntryActivity.DOUYIN_AUTH_CALLBACK, new IApiEventHandler() {
            // The registration uses the same key as bind, so both flows are routed through one
            // queue entry. onReq only removes the entry and does not produce an auth result.
            @Override
            public void onReq(BaseReq baseReq) {
                DouYinEntryActivity.mDouyinMessagesQueue.delete(DouYinEntryActivity.DOUYIN_AUTH_CALLBACK);
            }

            @Override
            public void onResp(BaseResp baseResp) {
                // scene is captured here so the backend request uses the scene this authorization
                // was started for.
                handleCommonAuthResponse(scene, baseResp, extraJson);
            }

            @Override
            public void onErrorIntent(Intent intent) {
                WDLog.e("DouyinAuth onErrorIntent");
                // Deleting before reporting keeps a later intent from reaching this finished
                // request.
                DouYinEntryActivity.mDouyinMessagesQueue.delete(DouYinEntryActivity.DOUYIN_AUTH_CALLBACK);
                WDTools.OnCommonAuthResult(WDErrors.ERROR_THIRD_ERROR,
                    "third error", WDErrors.ERROR_THIRD_ERROR, "third error", "");
            }
        });

        // 发起授权请求
        Authorization.Request request = new Authorization.Request();
        request.scope = permission;
        // Douyin's reply is directed to DouYinEntryActivity, which dispatches it to the queued
        // handler.
        request.callerLocalEntry =  DouYinEntryActivity.class.getCanonicalName();

        //是否有额外信息
        String openExtra = "";
        try {
            // Invalid JSON only costs the extras: the exception is logged and authorize still
            // runs.
            JSONObject extraJsonObj = new JSONObject(extraJson);
            // A missing or empty open_extra leaves request.extras unset; a non-empty value is
            // copied into a Bundle under the same key.
            openExtra = extraJsonObj.optString(DY_OPEN_EXTRA_KEY);
            if (WDTools.isNonEmpty(openExtra)) {
                WDLog.d("the value for open_extra is: " + openExtra);
                Bundle extraData = new Bundle();
                extraData.putString(DY_OPEN_EXTRA_KEY, openExtra);
                request.extras = extraData;
            } else {
                WDLog.d("the value for open_extra is empty");
            }
        } catch (JSONException e) {
            WDLog.e("parsing extraJson open_extra failed");
        }

        // Returns immediately; the caller learns the result through OnCommonAuthResult later.
        mDouyinOpenApi.authorize(request);
    }

    /**
     * Removes the queued handler first, then acts only on an Authorization.Response. A successful
     * authorization sends the scene, the auth code and extraJson to the backend's common auth
     * request.
     */
    private void handleCommonAuthResponse(String scene, BaseResp baseResp, final String extraJson) {
        DouYinEntryActivity.mDouyinMessagesQueue.delete(DouYinEntryActivity.DOUYIN_AUTH_CALLBACK);
        if (baseResp instanceof Authorization.Response) {
            Authorization.Response authResp = (Authorization.Response) baseResp;
            // The success check relies on the SDK's own response state; a failure goes straight to
            // the caller with Douyin's errorCode and errorMsg.
            if (authResp.isSuccess()) {
                WDLog.d("DouyinAuth auth success, accessCode: " + (authResp.authCode != null ? "***" : null) + ", with permission: "
                    + authResp.grantedPermissions + ", with extraJson: " + extraJson);
                // 授权成功触发业务的授权请求
                WDNetworkTools.requestCommonAuth(scene, authResp.authCode, extraJson, new INetworkCallback() {
                    @Override
                    public void onResopnse(HttpUtils.Response response) {
                        WDLog.d("requestCommonAuth on request response, content: " + response.content);
                        // Only an HTTP OK response is parsed; any other status becomes
                        // ERROR_NETWORK_ERROR with empty data.
                        if (response.status == HttpUtils.Response.HTTP_OK) {
                            DouyinBindResponse res = new DouyinBindResponse(response.content);
                             int faasCode = res.getFaasCode();
                            String faasMessage = res.getFaasMessage();
                            int faasRet = res.getFaasRet();
                            String faasMsg = res.getFaasMsg();

                            // Example: faasCode 0 and faasRet 0 gives ERROR_SUCCESS plus the data
                            // JSON; faasCode 0 and faasRet 4 gives ERROR_SERVER_ERROR with 4 and
                            // faasMsg; faasCode 5 gives ERROR_SERVER_ERROR with 5 and faasMessage,
                            // whatever faasRet holds.
                            if (faasCode == 0) {
                                if (faasRet == 0) {
                                    WDLog.d("requestCommonAuth success, data json string: " + res.getDataJsonString());
                                    WDTools.OnCommonAuthResult(WDErrors.ERROR_SUCCESS,
                                        "Success",
                                        WDErrors.ERROR_SUCCESS,
                                        "success", res.getDataJsonString());
                                } else {
                                    WDLog.e("OnCommonAuthResult, ret: 5, retMsg: server error"
                                        + ", thirdCode: " + faasRet + ", thirdMsg: " + faasMsg
                                        + ", resultJson: " + res.getDataJsonString());
                                    WDTools.OnCommonAuthResult(WDErrors.ERROR_SERVER_ERROR,
                                        "server error",
                                        faasRet, faasMsg, res.getDataJsonString());
                                }
                            } else {
                                WDLog.e("OnCommonAuthResult, ret: 5, retMsg: server error"
                                    + ", thirdCode: " + faasCode + ", thirdMsg: " + faasMessage
                                    + ", resultJson: " + res.getDataJsonString());
                                WDTools.OnCommonAuthResult(WDErrors.ERROR_SERVER_ERROR,
                                    "server error",
                                    faasCode, faasMessage, res.getDataJsonString());
                            }
                        } else {
                             WDLog.e("requestCommonAuth error, retCode: 4, retMsg: network error, thirdCode: 4, thidMsg: network error");
                            WDTools.OnCommonAuthResult(WDErrors.ERROR_NETWORK_ERROR,
                                "network error",
                                WDErrors.ERROR_NETWORK_ERROR,
                                "network error", "");
                        }
                    }
                });

            } else {
                WDLog.d("DouyinAuth auth failed with permission: " + authResp.grantedPermissions + ", errorCode: "
                    + authResp.errorCode + ", errorMsg: " + authResp.errorMsg);
                // The first two slots hold the SDK-level category and the last three hold Douyin's
                // raw error, with no data.
                WDTools.OnCommonAuthResult(WDErrors.ERROR_THIRD_ERROR,
                    "third error", authResp.errorCode, authResp.errorMsg, "");
            }
        }
    }

    /**
     * Scene-based bind query for a target identified by open id, role id, partition and uid. It
     * only validates and stores the caller's user info, then calls WDNetworkTools with no Douyin
     * SDK involvement. extraJson is only logged. Results go through OnCommonQueryBindResult.
     */
    public void commonQueryBind(String scene,
                                String openId,
                                String accessToken,
                                String accountType,
                                String roleId,
                                String targetOpenId,
                                String targetRoleId,
                                String targetPartition,
                                String targetUid,
                                String extraJson) {
        WDLog.d("commonQueryBind with scene: " + scene + " openId: " + openId
            + ", accessToken: " + (accessToken != null ? "***" : null) + ", accountType: " + accountType + ", roleId: " + roleId
            + ", targetOpenId" + targetOpenId + ", targetRoleId" + targetRoleId
            + ", targetPartition" + targetPartition + ", targetUid" + targetUid
            + ", extraJson: " + extraJson);
        // 保存 userinfo ，网络请求需要
        UserInfo userInfo = new UserInfo(openId, accessToken, accountType, roleId);
        if (!userInfo.isValid()) {
            WDLog.e("invalid user info, please check");
            WDTools.OnCommonQueryBindResult(WDErrors.ERROR_INVALID_ARGUMENT,
                "Invalid User Info",
                WDErrors.ERROR_INVALID_ARGUMENT,
                "Invalid User Info", "");
            return;
        } else {
            DouyinCommon.setCurrentUserInfo(userInfo);
        }

        // All four target fields and the scene are passed as given; none of them is checked here,
        // so empty or null values go on to the request builder.
        WDNetworkTools.requestCommonQueryBind(scene, targetOpenId, targetRoleId, targetPartition, targetUid, new INetworkCallback() {
            @Override
            public void onResopnse(HttpUtils.Response response) {
                WDLog.d("requestCommonQueryBind on request response, content: " + response.content);
                if (response.status == HttpUtils.Response.HTTP_OK) {
                    DouyinBindResponse res = new DouyinBindResponse(response.content);

                    int faasCode = res.getFaasCode();
                    String faasMessage = res.getFaasMessage();
                    int faasRet = res.getFaasRet();
                    String faasMsg = res.getFaasMsg();

                    // Success requires both status fields to be 0; a nonzero faasCode is reported
                    // ahead of faasRet.
                    if (faasCode == 0) {
                        if (faasRet == 0) {
                            WDLog.d("requestCommonQueryBind success, data json string: " + res.getDataJsonString());

                            WDTools.OnCommonQueryBindResult(WDErrors.ERROR_SUCCESS,
                                "Success",
                                WDErrors.ERROR_SUCCESS,
                                "success", res.getDataJsonString());

                        } else {
                            WDLog.e("OnCommonQueryBindResult, ret: 5, retMsg: server error"
                                + ", thirdCode: " + faasRet + ", thirdMsg: " + faasMsg
                                + ", resultJson: " + res.getDataJsonString());
                            WDTools.OnCommonQueryBindResult(WDErrors.ERROR_SERVER_ERROR,
                                "server error",
                                faasRet, faasMsg, res.getDataJsonString());
                        }

                    } else {
                        WDLog.e("OnCommonQueryBindResult, ret: 5, retMsg: server error"
                            + ", thirdCode: " + faasCode + ", thirdMsg: " + faasMessage
                            + ", resultJson: " + res.getDataJsonString());
                        WDTools.OnCommonQueryBindResult(WDErrors.ERROR_SERVER_ERROR,
                            "server error",
                            faasCode, faasMessage, res.getDataJsonString());
                    }
                } else {
                    WDLog.e("requestCommonQueryBind error, retCode: 4, retMsg: network error, thirdCode: 4, thidMsg: network error");

                    // On a non-OK status the content is logged above but not parsed, and the
                    // caller gets empty data.
                    WDTools.OnCommonQueryBindResult(WDErrors.ERROR_NETWORK_ERROR,
                        "network error",
                        WDErrors.ERROR_NETWORK_ERROR,
                        "network error", "");
                }
            }
        });
    }

    /**
     * Scene-based unbind for the given partition and uid. openId, accessToken, accountType and
     * roleId only build the stored current user, and extraJson is only logged. No Douyin SDK call
     * is made. Results go through OnCommonUnbindResult.
     */
    public void commonUnbind(String scene,
                                String openId,
                                String accessToken,
                                String accountType,
                                String roleId,
                                String partition,
                                String uid,
                                String extraJson) {
        WDLog.d("commonUnbind with scene: " + scene + " openId: " + openId
            + ", accessToken: " + (accessToken != null ? "***" : null) + ", accountType: " + accountType + ", roleId: " + roleId
            + ", partition: " + partition + ", uid: " + uid
            + ", extraJson: " + extraJson);
        // 保存 userinfo ，网络请求需要
        UserInfo userInfo = new UserInfo(openId, accessToken, accountType, roleId);
        // An invalid user ends the call synchronously and keeps the previous current user.
        if (!userInfo.isValid()) {
            WDLog.e("invalid user info, please check");
            WDTools.OnCommonUnbindResult(WDErrors.ERROR_INVALID_ARGUMENT,
                "Invalid User Info",
                WDErrors.ERROR_INVALID_ARGUMENT,
                "Invalid User Info", "");
            return;
        } else {
            DouyinCommon.setCurrentUserInfo(userInfo);
        }

        // Only scene, partition and uid are passed to the request; the caller's identity comes
        // from the user info stored just before.
        WDNetworkTools.requestCommonUnbind(scene, partition, uid, new INetworkCallback() {
            @Override
            public void onResopnse(HttpUtils.Response response) {
                WDLog.d("requestCommonUnbind on request response, content: " + response.content);
                if (response.status == HttpUtils.Response.HTTP_OK) {
                    DouyinBindResponse res = new DouyinBindResponse(response.content);
                    int faasCode = res.getFaasCode();
                    String faasMessage = res.getFaasMessage();
                    int faasRet = res.getFaasRet();
                    String faasMsg = res.getFaasMsg();

                    // The same two-level decoding is used: faasCode first, faasRet second, and
                    // success only when both are 0.
                    if (faasCode == 0) {
                        if (faasRet == 0) {
                            WDLog.d("requestCommonUnbind success, data json string: " + res.getDataJsonString());
                            WDTools.OnCommonUnbindResult(WDErrors.ERROR_SUCCESS,
                                "Success",
                                WDErrors.ERROR_SUCCESS,
                                "success", res.getDataJsonString());
                        } else {
                            WDLog.e("OnCommonUnbindResult, ret: 5, retMsg: server error"
                                + ", thirdCode: " + faasRet + ", thirdMsg: " + faasMsg
                                + ", resultJson: " + res.getDataJsonString());
                            WDTools.OnCommonUnbindResult(WDErrors.ERROR_SERVER_ERROR,
                                "server error",
                                faasRet, faasMsg, res.getDataJsonString());
                        }
                    } else {
                        WDLog.e("OnCommonUnbindResult, ret: 5, retMsg: server error"
                            + ", thirdCode: " + faasCode + ", thirdMsg: " + faasMessage
                            + ", resultJson: " + res.getDataJsonString());
                        WDTools.OnCommonUnbindResult(WDErrors.ERROR_SERVER_ERROR,
                            "server error",
                            faasCode, faasMessage, res.getDataJsonString());
                    }
                } else {
                    WDLog.e("requestCommonBind error, retCode: 4, retMsg: network error, thirdCode: 4, thidMsg: network error");
                    // A network failure carries ERROR_NETWORK_ERROR in both code slots and empty
                    // data.
                    WDTools.OnCommonUnbindResult(WDErrors.ERROR_NETWORK_ERROR,
                        "network error",
                        WDErrors.ERROR_NETWORK_ERROR,
                        "network error", "");
                }
            }
        });
    }

    /**
     * Returns a Douyin access ticket for dyOpenId under the platform client key, as JSON with
     * dyOpenid and accessTicket. With needForceUpdate the cached ticket is removed and a fresh one
     * is fetched asynchronously. Otherwise the cached ticket is read synchronously and reported
     * before the method returns. Every outcome goes through OnGetAccessTicketResult. A missing or
     * empty ticket reports -1 in both code slots.
     */
    public void getAccessTicket(String scene,
                             String openId,
                             String accessToken,
                             String accountType,
                             String roleId,
                             String partition,
                             String uid,
                             String dyOpenId,
                             boolean needForceUpdate,
                             String extraJson) {
        WDLog.d("getAccessTicket with scene: " + scene + " openId: " + openId
            + ", accessToken: " + (accessToken != null ? "***" : null) + ", accountType: " + accountType + ", roleId: " + roleId
            + ", partition: " + partition + ", uid: " + uid + ", dyOpenId: " + dyOpenId + ", needForceUpdate: " + needForceUpdate
            + ", extraJson: " + extraJson);
        // 保存 userinfo ，网络请求需要
        UserInfo userInfo = new UserInfo(openId, accessToken, accountType, roleId);
        // Validation and storage of the current user happen before SDK init, matching the other
        // entry points.
        if (!userInfo.isValid()) {
            WDLog.e("invalid user info, please check");
            WDTools.OnGetAccessTicketResult(WDErrors.ERROR_INVALID_ARGUMENT,
                "Invalid User Info",
                WDErrors.ERROR_INVALID_ARGUMENT,
                "Invalid User Info", "");
            return;
        } else {
            DouyinCommon.setCurrentUserInfo(userInfo);
        }
        // 初始化一次抖音sdk
        if (!DouyinCommon.ensureInit()) {
            WDLog.e("DouyinAuth ensureInit failed");
            WDTools.OnGetAccessTicketResult(WDErrors.ERROR_INVALID_ARGUMENT,
                "Init failed, please check",
                WDErrors.ERROR_INVALID_ARGUMENT,
                "Init failed, please check", "");
            return;
        }

        // 创建 ticket api
        DouYinTicketApi mDouyinTicketApi = DouyinCommon.createDoyinTicketApi();
        // Unlike the other API-creation failures, the third code here is -1 rather than
        // ERROR_THIRD_ERROR.
        if (mDouyinTicketApi == null) {
            WDLog.e("DouyinAuth Create douyin ticket api failed");
            WDTools.OnGetAccessTicketResult(WDErrors.ERROR_THIRD_ERROR,
                "DouyinAuth Create douyin ticket api failed",
                -1, "DouyinAuth Create douyin ticket api failed", "");
            return;
        }

        // The partition, uid and scene values go into a map under fixed keys and are set, together
        // with dyOpenId, on DyOpenHostTicketServiceImpl before either branch touches the ticket
        // API.
        Map<String, String> mapScene = new HashMap<String, String>();
        mapScene.put("partition", partition);
        mapScene.put("uid", uid);
        mapScene.put("scene", scene);

        DyOpenHostTicketServiceImpl.setRequestParams(dyOpenId, mapScene);
        if (needForceUpdate){
            WDLog.d("DouyinAuth force update AccessTicket");
            // Drops the cached ticket for this client key and dyOpenId before asking for a new
            // one, so the later read is not served from that entry.
            mDouyinTicketApi.removeAccessTicket(WDPlatform.getClientKey(), dyOpenId);
            mDouyinTicketApi.tryUpdateAccessTicket(WDPlatform.getClientKey(), dyOpenId, new OpenCallback<AccessTicketData>() {
                @Override
                public void onFail(int errCode, String errMsg) {
                    // The SDK's failure code and message are passed through as the third code and
                    // message.
                    WDLog.e("DouyinAuth updateAccessTicket failed, ret: " + errCode + ", msg: " + errMsg);
                    WDTools.OnGetAccessTicketResult(WDErrors.ERROR_THIRD_ERROR,
                        "updateAccessTicket failed",
                        errCode, errMsg, "");
                }

                @Override
                public void onSuccess(AccessTicketData accessTicketData) {
                    WDLog.d("DouyinAuth updateAccessTicket success, accessTicketData: " + accessTicketData);
                    // A null or empty ticket is reported as -1 instead of success.
                    // getAccessTicketDataJsonString turns a JSON error into an empty string, which
                    // is caught by the isEmpty check below.
                    if (accessTicketData != null) {
                        String dataJsonString = getAccessTicketDataJsonString(accessTicketData);
                        if (WDTools.isEmpty(dataJsonString)) {
                            WDTools.OnGetAccessTicketResult(-1,
                                "updateAccessTicket failed, data is empty",
                                -1,
                                "updateAccessTicket failed, data is empty",
                                "");
                        } else {
                            WDTools.OnGetAccessTicketResult(
                                WDErrors.ERROR_SUCCESS,
                                "updateAccessTicket success",
                                WDErrors.ERROR_SUCCESS,
                                "updateAccessTicket success",
                                dataJsonString);
                        }
                    } else {
                        WDLog.e("DouyinAuth updateAccessTicket failed, accessTicketData is null");
                        WDTools.OnGetAccessTicketResult(-1,
                            "accessTicketData is null",
                            -1,
                            "accessTicketData is null", "");
                    }
                }
            });
        } else {
            WDLog.d("DouyinAuth getAccessTicket without force update");
            // This read is synchronous, so in this branch the result callback fires before
            // getAccessTicket returns.
            AccessTicketData accessTicketData = mDouyinTicketApi.getAccessTicket(WDPlatform.getClientKey(), dyOpenId);
            if (accessTicketData != null) {
                String dataJsonString = getAccessTicketDataJsonString(accessTicketData);
                // An empty string here can only come from a JSONException in the helper, because a
                // null accessTicketData was already excluded.
                if (WDTools.isEmpty(dataJsonString)) {
                    WDTools.OnGetAccessTicketResult(-1,
                        "getAccessTicket failed, data is empty",
                        -1,
                        "getAccessTicket failed, data is empty", "");
                } else {
                    WDTools.OnGetAccessTicketResult(
                        WDErrors.ERROR_SUCCESS,
                        "getAccessTicket success",
                        WDErrors.ERROR_SUCCESS,
                        "getAccessTicket success",
                        dataJsonString);
                }
            } else {
                WDLog.e("DouyinAuth getAccessTicket failed, accessTicketData is null");
                // A null cached ticket is reported with -1 codes; no refresh is attempted in this
                // branch.
                WDTools.OnGetAccessTicketResult(-1,
                    "accessTicketData is null",
                    -1,
                    "accessTicketData is null", "");
            }
        }
    }

    /**
     * Builds the ticket JSON handed to the caller. A null input returns an empty string, and a
     * JSONException is logged and also yields an empty string, which callers treat as failure.
     * Under org.json, putting a null value removes the key. For example, an open id "x" with a
     * null ticket gives {"dyOpenid":"x"}, which is still non-empty and is reported as success.
     */
    private String getAccessTicketDataJsonString(AccessTicketData accessTicketData) {
        if (accessTicketData == null) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("dyOpenid", accessTicketData.getOpenId());
            json.put("accessTicket", accessTicketData.getTicket());
        } catch (JSONException e) {
            WDLog.e("getAccessTicketDataJsonString error: " + e.getMessage());
            return "";
        }
        return json.toString();
    }
}
