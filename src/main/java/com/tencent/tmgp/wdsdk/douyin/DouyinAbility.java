/*
 * Launches Douyin common-ability screens from the game: one method opens a Douyin user's profile
 * card and the other opens a video manager view. Each reports its outcome through a WDTools result
 * callback. Both run the same steps in order: validate and store the caller's user info, confirm
 * Douyin setup, create the open API, check that the installed Douyin supports the ability,
 * register a reply handler with DouYinEntryActivity, then build and send a CommonAbility.Request.
 * Douyin's reply reaches that handler, which calls the matching private response method to clear
 * the handler and report success or Douyin's error. Every early exit reports a failure and sends
 * nothing to Douyin.
 */
package com.tencent.tmgp.wdsdk.douyin;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.commonability.CommonAbility;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.tencent.tmgp.wdsdk.core.bean.UserInfo;
import com.tencent.tmgp.wdsdk.core.tools.WDErrors;
import com.tencent.tmgp.wdsdk.core.tools.WDLog;
import com.tencent.tmgp.wdsdk.core.tools.WDTools;
import com.tencent.tmgp.wdsdk.douyin.common.DouYinEntryActivity;
import com.tencent.tmgp.wdsdk.douyin.common.DouyinCommon;

import org.json.JSONException;
import org.json.JSONObject;

public class DouyinAbility {
    /**
     * Replaced by a newly created API on every call, so it holds whatever the latest call created,
     * including null when creation failed.
     */
    private DouYinOpenApi mDouyinOpenApi = null;

    public void jumpToDouyinProfile(String openId, String accessToken, String accountType, String roleId, String targetDyOpenId,
            boolean isHost, int maxVideoCount, String extraJson) {
        // accessToken is kept out of this log line, and extraJson is read nowhere else in the
        // method.
        WDLog.d("jumpToDouyinProfile with openId: " + openId + ", accountType: " + accountType
                + ", targetDyOpenId: " + targetDyOpenId + ", isHost: " + isHost + ", maxVideoCount: " + maxVideoCount + ", extraJson: "
                + extraJson);

        // 当前透传信息的逻辑
        final UserInfo userInfo = new UserInfo(openId, accessToken, accountType, roleId);
        // An invalid UserInfo ends the call before any Douyin state is touched. Both code slots of
        // the result carry ERROR_INVALID_ARGUMENT because there is no Douyin-side code yet.
        if (!userInfo.isValid()) {
            WDLog.e("invalid user info, please check");
            WDTools.OnJumpToDouyinProfileResult(WDErrors.ERROR_INVALID_ARGUMENT,
                    "Invalid User Info",
                    WDErrors.ERROR_INVALID_ARGUMENT,
                    "Invalid User Info");
            return;
        }
        // Stored before the init check, so it stays set as the current user even when ensureInit
        // fails below.
        DouyinCommon.setCurrentUserInfo(userInfo);
        // 确保初始化完成
        if (!DouyinCommon.ensureInit()) {
            WDLog.e("DouyinAbility ensureInit failed");
            WDTools.OnJumpToDouyinProfileResult(WDErrors.ERROR_INVALID_ARGUMENT,
                "Init failed, please check",
                WDErrors.ERROR_INVALID_ARGUMENT,
                "Init failed, please check");
            return;
        }

        mDouyinOpenApi = DouyinCommon.createDouyinOpenApi();
        // A null API reports the same code and message as an init failure, so the game cannot tell
        // the two apart from the result alone.
        if (mDouyinOpenApi == null) {
            WDLog.e("DouyinAbility jumpToDouyinProfile Create douyin api failed");
            WDTools.OnJumpToDouyinProfileResult(WDErrors.ERROR_INVALID_ARGUMENT,
                "Init failed, please check",
                WDErrors.ERROR_INVALID_ARGUMENT,
                "Init failed, please check");
            return;
        }

        // 当前sdk版本不支持会告知游戏不支持
        if (!mDouyinOpenApi.isSupportApi(5, 1)) {
            // Reached when isSupportApi rejects the version pair given above. The game then gets
            // ERROR_NOT_SUPPORT in both code slots.
            WDLog.e("DouyinAbility not support jumpToDouyinProfile");
            WDTools.OnJumpToDouyinProfileResult(WDErrors.ERROR_NOT_SUPPORT,
                "Not SUPPORT",
                WDErrors.ERROR_NOT_SUPPORT,
                "Not SUPPORT");
            return;
        }

        // 下面是正常的业务逻辑
        DouYinEntryActivity.mDouyinMessagesQueue.put(DouYinEntryActivity.DOUYIN_ABILITY_CALLBACK,
                new IApiEventHandler() {
                    // The handler is put under DOUYIN_ABILITY_CALLBACK before openCommon is
                    // called, so it is in place when Douyin answers. jumpToDouyinVideoManager uses
                    // the same key. Each of the three paths removes the entry, but onReq does so
                    // without reporting any result to the game.
                    @Override
                    public void onReq(BaseReq baseReq) {
                        DouYinEntryActivity.mDouyinMessagesQueue.delete(DouYinEntryActivity.DOUYIN_ABILITY_CALLBACK);
                    }

                    @Override
                    public void onResp(BaseResp baseResp) {
                        // Clearing the handler is left to handleJumpToDouyinProfileResponse, which
                        // removes it as its first step.
                        handleJumpToDouyinProfileResponse(baseResp);
                    }

                    @Override
                    public void onErrorIntent(Intent intent) {
                        WDLog.e("DouyinAbility onErrorIntent");
                        // Removed before reporting, so no later event for this request reaches the
                        // handler.
                        DouYinEntryActivity.mDouyinMessagesQueue.delete(DouYinEntryActivity.DOUYIN_ABILITY_CALLBACK);
                        WDTools.OnJumpToDouyinProfileResult(WDErrors.ERROR_THIRD_ERROR,
                                "third error",
                                WDErrors.ERROR_THIRD_ERROR,
                                "third error");
                    }
                });

        // 构建调起参数
        CommonAbility.Request request = new CommonAbility.Request();
        // The only request-type difference between the two jump methods: 1 here, 3 in
        // jumpToDouyinVideoManager.
        request.commonType = 1;
        // Both jump methods send the same fixed state string.
        request.mState = "state";
        // 最终回调的 EntryActivity 名称
        request.callerLocalEntry = DouYinEntryActivity.class.getCanonicalName();

        // 调起参数：要跳转的用户的 openId
        JSONObject jsondata = new JSONObject();
        try {
            // If put throws, the error is logged and the request still goes out with the object as
            // it stood, for example an empty {}.
            jsondata.put("target_open_id", targetDyOpenId);
        } catch (JSONException exception) {
            WDLog.e("jumpToDouyinProfile construct json error: " + exception.getMessage());
        }
        request.data = jsondata.toString();

        // 调起参数，设置请求的 extra 信息
        Bundle extras = new Bundle();
        // maxVideoCount is passed through without a range check. jumpToDouyinVideoManager builds
        // the same three extras.
        extras.putInt("custom_max_video_count", maxVideoCount);
        extras.putString("opensdk_type", "card");
        // 是否调起本人的个人页
        if (isHost) {
            // isHost only changes launch_method: true picks personal_profile_card and false picks
            // others_profile_card_viewmore. All other request fields are the same in both cases.
            extras.putString("launch_method", "personal_profile_card");
        } else {
            extras.putString("launch_method", "others_profile_card_viewmore");
        }
        request.extras = extras;

        // 调用!
        mDouyinOpenApi.openCommon(request);
    }

    /**
     * Follows jumpToDouyinProfile step for step. It differs in the result callback it reports to,
     * the version pair it checks, commonType 3, and sending the other user's id as from_open_id
     * instead of target_open_id. Its handler goes under the same DOUYIN_ABILITY_CALLBACK key as
     * the profile jump's.
     */
    public void jumpToDouyinVideoManager(String openId, String accessToken, String accountType, String roleId, String sourceDyOpenId,
            boolean isHost, int maxVideoCount, String extraJson) {
        WDLog.d("jumpToDouyinVideoManager with openId: " + openId + ", accountType: " + accountType
            + ", sourceDyOpenId: " + sourceDyOpenId + ", isHost: " + isHost + ", maxVideoCount: " + maxVideoCount + ", extraJson: "
            + extraJson);
        // 当前透传信息的逻辑
        final UserInfo userInfo = new UserInfo(openId, accessToken, accountType, roleId);
        if (!userInfo.isValid()) {
            WDLog.e("invalid user info, please check");
            WDTools.OnJumpToDouyinVideoManagerResult(WDErrors.ERROR_INVALID_ARGUMENT,
                "Invalid User Info",
                WDErrors.ERROR_INVALID_ARGUMENT,
                "Invalid User Info");
            return;
        }
        DouyinCommon.setCurrentUserInfo(userInfo);

        // 确保初始化完成
        if (!DouyinCommon.ensureInit()) {
            WDLog.e("DouyinAbility ensureInit failed");
            WDTools.OnJumpToDouyinVideoManagerResult(WDErrors.ERROR_INVALID_ARGUMENT,
                "Init failed, please check",
                WDErrors.ERROR_INVALID_ARGUMENT,
                "Init failed, please check");
            return;
        }

        mDouyinOpenApi = DouyinCommon.createDouyinOpenApi();
        if (mDouyinOpenApi == null) {
            WDLog.e("DouyinAbility jumpToDouyinVideoManager Create douyin api failed");
            WDTools.OnJumpToDouyinVideoManagerResult(WDErrors.ERROR_INVALID_ARGUMENT,
                "Init failed, please check",
                WDErrors.ERROR_INVALID_ARGUMENT,
                "Init failed, please check");
            return;
        }

        // 当前sdk版本不支持会告知游戏不支持
        if (!mDouyinOpenApi.isSupportApi(5, 5)) {
            WDLog.e("DouyinAbility not support jumpToDouyinVideoManager");
            WDTools.OnJumpToDouyinVideoManagerResult(WDErrors.ERROR_NOT_SUPPORT,
                "Not SUPPORT",
                WDErrors.ERROR_NOT_SUPPORT,
                "Not SUPPORT");
            return;
        }

        // Registered before openCommon for the same reason as in jumpToDouyinProfile; here onResp
        // routes to handleJumpToDouyinVideoManagerResponse.
        DouYinEntryActivity.mDouyinMessagesQueue.put(DouYinEntryActivity.DOUYIN_ABILITY_CALLBACK,
                new IApiEventHandler() {
                    @Override
                    public void onReq(BaseReq baseReq) {
                        DouYinEntryActivity.mDouyinMessagesQueue.delete(DouYinEntryActivity.DOUYIN_ABILITY_CALLBACK);
                    }

                    @Override
                    public void onResp(BaseResp baseResp) {
                        handleJumpToDouyinVideoManagerResponse(baseResp);
                    }

                    @Override
                    public void onErrorIntent(Intent intent) {
                        WDLog.e("DouyinAbility onErrorIntent");
                        DouYinEntryActivity.mDouyinMessagesQueue.delete(DouYinEntryActivity.DOUYIN_ABILITY_CALLBACK);
                        WDTools.OnJumpToDouyinVideoManagerResult(WDErrors.ERROR_THIRD_ERROR,
                                "third error",
                                WDErrors.ERROR_THIRD_ERROR,
                                "third error");
                    }
        });

        // 构建调起参数
        CommonAbility.Request request = new CommonAbility.Request();
        request.commonType = 3;
        request.mState = "state";
        // 最终回调的 EntryActivity 名称
        request.callerLocalEntry = DouYinEntryActivity.class.getCanonicalName();

        // 调起参数：视频来源用户的 openId
        JSONObject jsondata = new JSONObject();
        try {
            jsondata.put("from_open_id", sourceDyOpenId);
        } catch (JSONException exception) {
            WDLog.e("jumpToDouyinVideoManager construct json error: " + exception.getMessage());
        }
        request.data = jsondata.toString();

        // 调起参数，设置请求的 extra 信息
        Bundle extras = new Bundle();
        // Same extras and launch_method choice as the profile jump, so isHost and maxVideoCount
        // behave identically here.
        extras.putInt("custom_max_video_count", maxVideoCount);
        extras.putString("opensdk_type", "card");
        // 是否调起本人的个人页
        if (isHost) {
            extras.putString("launch_method", "personal_profile_card");
        } else {
            extras.putString("launch_method", "others_profile_card_viewmore");
        }
        request.extras = extras;

        // 调用!
        mDouyinOpenApi.openCommon(request);
    }

    /**
     * Runs when Douyin's reply is delivered to the registered handler. The handler entry is
     * removed first, whatever the reply type. A reply that is not a CommonAbility.Response
     * therefore clears it without any result reaching the game.
     */
    private void handleJumpToDouyinProfileResponse(BaseResp baseResp) {
        DouYinEntryActivity.mDouyinMessagesQueue.delete(DouYinEntryActivity.DOUYIN_ABILITY_CALLBACK);
        if (baseResp instanceof CommonAbility.Response) {
            CommonAbility.Response response = (CommonAbility.Response) baseResp;
            if (response.isSuccess()) {
                WDLog.d("JumpToDouyinProfile success");
                WDTools.OnJumpToDouyinProfileResult(WDErrors.ERROR_SUCCESS,
                        "succss",
                        WDErrors.ERROR_SUCCESS,
                        "success");
            } else {
                WDLog.d("JumpToDouyinProfile failed with, code: " + response.errorCode + ", message: " + response.errorMsg);
                // On failure the first slot carries ERROR_THIRD_ERROR and the second carries
                // Douyin's own errorCode and errorMsg, so the game sees both levels.
                WDTools.OnJumpToDouyinProfileResult(WDErrors.ERROR_THIRD_ERROR,
                        "third error",
                        response.errorCode,
                        response.errorMsg);
            }
        }
    }

    /**
     * Same handling as handleJumpToDouyinProfileResponse, reporting through
     * OnJumpToDouyinVideoManagerResult instead.
     */
    private void handleJumpToDouyinVideoManagerResponse(BaseResp baseResp) {
        DouYinEntryActivity.mDouyinMessagesQueue.delete(DouYinEntryActivity.DOUYIN_ABILITY_CALLBACK);
        if (baseResp instanceof CommonAbility.Response) {
            CommonAbility.Response response = (CommonAbility.Response) baseResp;
            if (response.isSuccess()) {
                WDLog.d("JumpToDouyinVideoManager success");
                WDTools.OnJumpToDouyinVideoManagerResult(WDErrors.ERROR_SUCCESS,
                        "succss",
                        WDErrors.ERROR_SUCCESS,
                        "success");
            } else {
                WDLog.d("JumpToDouyinVideoManager failed with, code: " + response.errorCode + ", message: " + response.errorMsg);
                WDTools.OnJumpToDouyinVideoManagerResult(WDErrors.ERROR_THIRD_ERROR,
                        "third error",
                        response.errorCode,
                        response.errorMsg);
            }
        }
    }

}
