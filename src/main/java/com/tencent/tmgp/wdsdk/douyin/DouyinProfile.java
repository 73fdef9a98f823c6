/*
 * Wraps Douyin's profile-card API for the game: fetching a user's card model, fetching play URLs
 * for chosen videos, switching the card's show mode and updating its cover video. Each public
 * method validates and stores the caller's user info, checks Douyin setup, creates a fresh
 * DouYinProfileApi and builds a RequestModel from the host and show open ids. It then calls the
 * API with the current activity and a callback. The callback turns Douyin's answer into a WDTools
 * result call with two code/message pairs plus a payload string. The payload is JSON from
 * DouyinProfileModelHelper on the two fetch successes and empty otherwise. Early failures report
 * ERROR_INVALID_ARGUMENT in both slots and never reach Douyin.
 */
package com.tencent.tmgp.wdsdk.douyin;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.core.OpenCallback;
import com.bytedance.sdk.open.aweme.openprofile.api.DouYinProfileApi;
import com.bytedance.sdk.open.aweme.openprofile.api.ProfileCallback;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenProfileModel;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenVideoInfo;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.RequestModel;
import com.bytedance.sdk.open.aweme.openticket.api.DouYinTicketApi;
import com.bytedance.sdk.open.aweme.openticket.openmodel.AccessTicketData;
import com.tencent.tmgp.wdsdk.core.WDPlatform;
import com.tencent.tmgp.wdsdk.core.bean.UserInfo;
import com.tencent.tmgp.wdsdk.core.tools.WDErrors;
import com.tencent.tmgp.wdsdk.core.tools.WDLog;
import com.tencent.tmgp.wdsdk.core.tools.WDTools;
import com.tencent.tmgp.wdsdk.douyin.common.DouyinCommon;
import com.tencent.tmgp.wdsdk.douyin.common.DouyinProfileModelHelper;

import java.util.Arrays;
import java.util.List;

public class DouyinProfile {
    /**
     * Replaced by a newly created API on each public call. It keeps the latest one, or null after
     * a failed creation.
     */
    private DouYinProfileApi mDouyinProfileApi = null;
    /**
     * Assigned only inside tryUpdateTickets.
     */
    private DouYinTicketApi mDouyinTicketApi = null;

    /**
     * 尝试更新抖音ticket
     */
    private void tryUpdateTickets(String dyOpenId) {
        // Asks the ticket API to refresh the client ticket with the platform client key. It then
        // asks for the access ticket for dyOpenId with the same key. Neither callback acts on its
        // result, so the outcome reaches neither the game nor the log.
        mDouyinTicketApi = DouyinCommon.createDoyinTicketApi();
        mDouyinTicketApi.tryUpdateClientTicket(WDPlatform.getClientKey(), new OpenCallback<String>() {
            @Override
            public void onFail(int code, String message) {

            }

            @Override
            public void onSuccess(String clientTicket) {

            }
        });
        mDouyinTicketApi.tryUpdateAccessTicket(WDPlatform.getClientKey(), dyOpenId, new OpenCallback<AccessTicketData>() {
            @Override
            public void onFail(int code, String message) {

            }

            @Override
            public void onSuccess(AccessTicketData accessTicketData) {

            }
        });
    }

    /**
     * hostDyOpenId becomes the host id and ownerDyOpenId the show id, and neither is checked here.
     * The builder is returned unbuilt so callers can attach extras before build().
     */
    private RequestModel.Builder getRequestModelBuilder(String hostDyOpenId, String ownerDyOpenId) {
        return new RequestModel.Builder()
                .setHostOpenId(hostDyOpenId)
                .setShowOpenId(ownerDyOpenId);
    }

    public void fetchDouyinCardModel(String openId, String accessToken, String accountType,
                                     String roleId, String hostDyOpenId, String showDyOpenId,
                                     int count, String extraJson) {
        // accessToken is kept out of this log line, and extraJson is not read anywhere else in the
        // method.
        WDLog.d("fetchDouyinCardModel with openId: " + openId + ", accountType: " + accountType
                + ", roleId: " + roleId + ", hostDyOpenId: " + hostDyOpenId + ", showDyOpenId: " + showDyOpenId
                + ", count: " + count + ", extraJson: " + extraJson);

        // 当前透传信息的逻辑
        final UserInfo userInfo = new UserInfo(openId, accessToken, accountType, roleId);
        // An invalid UserInfo ends the call at once, with an empty payload and
        // ERROR_INVALID_ARGUMENT in both code slots.
        if (!userInfo.isValid()) {
            WDLog.e("invalid user info, please check");
            WDTools.OnFetchCardModelResult(WDErrors.ERROR_INVALID_ARGUMENT,
                    "Invalid User Info",
                    WDErrors.ERROR_INVALID_ARGUMENT,
                    "Invalid User Info",
                    "");
            return;
        }
        // Stored before the init check, so it remains the current user even if ensureInit then
        // fails.
        DouyinCommon.setCurrentUserInfo(userInfo);
        // 确保初始化完成
        if (!DouyinCommon.ensureInit()) {
            WDLog.e("DouyinProfile ensureInit failed");
            WDTools.OnFetchCardModelResult(WDErrors.ERROR_INVALID_ARGUMENT,
                    "Init failed, please check",
                    WDErrors.ERROR_INVALID_ARGUMENT,
                    "Init failed, please check",
                    "");
            return;
        }

        mDouyinProfileApi = DouyinCommon.createDouyinProfileApi();
        // A null API reports the same message as an init failure, so the result alone does not
        // tell them apart.
        if (mDouyinProfileApi == null) {
            WDLog.e("DouyinProfile Create douyin profile api failed");
            WDTools.OnFetchCardModelResult(WDErrors.ERROR_INVALID_ARGUMENT,
                    "Init failed, please check",
                    WDErrors.ERROR_INVALID_ARGUMENT,
                    "Init failed, please check",
                    "");
            return;
        }

        // 构造请求modelBuilder
        RequestModel.Builder requestModelBuilder = getRequestModelBuilder(hostDyOpenId, showDyOpenId);

        // 要预览的个人页最多视频数量
        Bundle customBundle = new Bundle();
        // count goes into the request extras as given, without a range check. switchCardShowMode
        // and updateCoverVideo send no extras at all.
        customBundle.putInt("custom_max_video_count", count);
        requestModelBuilder.setExtra(customBundle);

        // 配置完成 构建requestModel
        RequestModel requestModel = requestModelBuilder.build();

        // 向抖音请求数据，传入当前的activity、请求model以及结果回调
        mDouyinProfileApi.fetchDouYinCardModel(WDPlatform.getActivityCur(), requestModel, new ProfileCallback<OpenProfileModel>() {
            // A failure keeps ERROR_THIRD_ERROR in the first slot, passes Douyin's own code and
            // message in the second, and sends an empty payload.
            @Override
            public void onFail(int errorCode, String errorMessage) {
                WDLog.d("fetchDouYinCardModel failed, code： " + errorCode + "message: " + errorMessage);
                WDTools.OnFetchCardModelResult(WDErrors.ERROR_THIRD_ERROR,
                        "third error",
                        errorCode,
                        errorMessage,
                        "");
            }

            @Override
            public void onSuccess(OpenProfileModel openProfileModel) {
                // The same JSON string is both logged and handed to the game as the payload.
                String profileString = DouyinProfileModelHelper.generateOpenProfileModelJsonString(openProfileModel);
                WDLog.d("fetchDouYinCardModel success, with profileModel json: " + profileString);
                WDTools.OnFetchCardModelResult(WDErrors.ERROR_SUCCESS,
                        "success",
                        WDErrors.ERROR_SUCCESS,
                        "success",
                        profileString);
            }
        });
    }


    /**
     * Follows fetchDouyinCardModel but adds videoIds, a comma-separated id list that is turned
     * into the list of videos to resolve.
     */
    public void getVideoUrlList(String openId, String accessToken, String accountType,
                                String roleId, String hostDyOpenId, String showDyOpenId,
                                String videoIds, int count, String extraJson) {
        WDLog.d("getVideoUrlList with openId: " + openId + ", accountType: " + accountType
                + ", roleId: " + roleId + ", hostDyOpenId: " + hostDyOpenId + ", showDyOpenId: " + showDyOpenId
                + ", videoIds: " + videoIds + ", count: " + count + ", extraJson: " + extraJson);
        // 当前透传信息的逻辑
        final UserInfo userInfo = new UserInfo(openId, accessToken, accountType, roleId);
        if (!userInfo.isValid()) {
            WDLog.e("invalid user info, please check");
            WDTools.OnGetVideoUrlListResult(WDErrors.ERROR_INVALID_ARGUMENT,
                    "Invalid User Info",
                    WDErrors.ERROR_INVALID_ARGUMENT,
                    "Invalid User Info",
                    "");
            return;
        }
        DouyinCommon.setCurrentUserInfo(userInfo);
        // 确保初始化完成
        if (!DouyinCommon.ensureInit()) {
            WDLog.e("DouyinProfile ensureInit failed");
            WDTools.OnGetVideoUrlListResult(WDErrors.ERROR_INVALID_ARGUMENT,
                    "Init failed, please check",
                    WDErrors.ERROR_INVALID_ARGUMENT,
                    "Init failed, please check",
                    "");
            return;
        }

        mDouyinProfileApi = DouyinCommon.createDouyinProfileApi();
        if (mDouyinProfileApi == null) {
            WDLog.e("DouyinProfile Create douyin profile api failed");
            WDTools.OnGetVideoUrlListResult(WDErrors.ERROR_INVALID_ARGUMENT,
                    "Init failed, please check",
                    WDErrors.ERROR_INVALID_ARGUMENT,
                    "Init failed, please check",
                    "");
            return;
        }

        // This check runs only after the API has been created, so an empty videoIds still replaces
        // mDouyinProfileApi before returning.
        if (WDTools.isEmpty(videoIds)) {
            WDLog.e("Invalid params for videoIds");
            WDTools.OnGetVideoUrlListResult(WDErrors.ERROR_INVALID_ARGUMENT,
                    "Invalid params for videoIds",
                    WDErrors.ERROR_INVALID_ARGUMENT,
                    "Invalid params for videoIds",
                    "");
            return;
        }
        // videoIds 为逗号分隔的视频 id 列表
        String[] videoIdlist = videoIds.split(",");

        // 构造请求modelBuilder
        RequestModel.Builder requestModelBuilder = getRequestModelBuilder(hostDyOpenId, showDyOpenId);

        // 要预览的个人页最多视频数量
        Bundle customBundle = new Bundle();
        customBundle.putInt("custom_max_video_count", count);
        requestModelBuilder.setExtra(customBundle);

        // 配置完成 构建requestModel
        RequestModel requestModel = requestModelBuilder.build();

        // split keeps empty and space-padded entries but drops trailing empty ones. For example,
        // "a, b,,c," yields ["a", " b", "", "c"], and a value made only of commas such as ",,"
        // yields an empty list. Arrays.asList wraps that array as a fixed-size list.
        mDouyinProfileApi.getVideoUrlList(WDPlatform.getActivityCur(), requestModel, Arrays.asList(videoIdlist), new ProfileCallback<List<OpenVideoInfo>>() {
            @Override
            public void onFail(int errorCode, String errorMessage) {
                WDLog.d("getVideoUrlList on failed with code: " + errorCode + ", message: " + errorMessage);
                WDTools.OnGetVideoUrlListResult(WDErrors.ERROR_THIRD_ERROR,
                        "third error",
                        errorCode,
                        errorMessage,
                        "");
            }

            @Override
            public void onSuccess(List<OpenVideoInfo> openVideoInfos) {
                // The returned video list is converted to JSON and passed to the game as the
                // payload.
                String jsonResultString = DouyinProfileModelHelper.generateVideoListJsonString(openVideoInfos);
                WDLog.d("getVideoUrlList on success, with videoInfos json: " + jsonResultString);
                WDTools.OnGetVideoUrlListResult(WDErrors.ERROR_SUCCESS,
                        "success",
                        WDErrors.ERROR_SUCCESS,
                        "success",
                        jsonResultString);
            }
        });
    }


    /**
     * Passes mode straight to Douyin without checking it. No extras are set, so the request model
     * carries only the two open ids.
     */
    public void switchCardShowMode(String openId, String accessToken, String accountType,
                                   String roleId, String hostDyOpenId, String showDyOpenId,
                                   String mode, String extraJson) {
        WDLog.d("switchCardShowMode with openId: " + openId + ", accountType: " + accountType
             + ", roleId: " + roleId + ", hostDyOpenId: " + hostDyOpenId + ", showDyOpenId: " + showDyOpenId
             + ", mode: " + mode + ", extraJson: " + extraJson);
        // 当前透传信息的逻辑
        final UserInfo userInfo = new UserInfo(openId, accessToken, accountType, roleId);
        if (!userInfo.isValid()) {
            WDLog.e("invalid user info, please check");
            WDTools.OnSwitchCardShowModeResult(WDErrors.ERROR_INVALID_ARGUMENT,
                    "Invalid User Info",
                    WDErrors.ERROR_INVALID_ARGUMENT,
                    "Invalid User Info",
                    "");
            return;
        }
        DouyinCommon.setCurrentUserInfo(userInfo);
        // 确保初始化完成
        if (!DouyinCommon.ensureInit()) {
            WDLog.e("DouyinProfile ensureInit failed");
            WDTools.OnSwitchCardShowModeResult(WDErrors.ERROR_INVALID_ARGUMENT,
                    "Init failed, please check",
                    WDErrors.ERROR_INVALID_ARGUMENT,
                    "Init failed, please check",
                    "");
            return;
        }

        mDouyinProfileApi = DouyinCommon.createDouyinProfileApi();
        if (mDouyinProfileApi == null) {
            WDLog.e("DouyinProfile Create douyin profile api failed");
            WDTools.OnSwitchCardShowModeResult(WDErrors.ERROR_INVALID_ARGUMENT,
                    "Init failed, please check",
                    WDErrors.ERROR_INVALID_ARGUMENT,
                    "Init failed, please check",
                    "");
            return;
        }

        // 构造请求modelBuilder
        RequestModel.Builder requestModelBuilder = getRequestModelBuilder(hostDyOpenId, showDyOpenId);

        // 配置完成 构建requestModel
        RequestModel requestModel = requestModelBuilder.build();

        // Only the two callback outcomes report to the game; early exits above have already
        // reported their own failures.
        mDouyinProfileApi.switchCardShowMode(WDPlatform.getActivityCur(), requestModel, mode, new ProfileCallback<Boolean>() {
            @Override
            public void onFail(int errorCode, String errorMessage) {
                WDLog.d("switchCardShowMode on failed with code: " + errorCode + ", message: " + errorMessage);
                WDTools.OnSwitchCardShowModeResult(WDErrors.ERROR_THIRD_ERROR,
                        "third error",
                        errorCode,
                        errorMessage,
                        "");
            }

            @Override
            public void onSuccess(Boolean result) {
                // The Boolean is only logged. Whatever value arrives, onSuccess reports
                // ERROR_SUCCESS with an empty payload.
                WDLog.d("switchCardShowMode on success with result: " + result);
                // 注意：这里不传递额外的信息
                WDTools.OnSwitchCardShowModeResult(WDErrors.ERROR_SUCCESS,
                        "success",
                        WDErrors.ERROR_SUCCESS,
                        "success",
                        "");
            }
        });
    }

    /**
     * Same flow as switchCardShowMode, passing videoId to Douyin as given. Unlike
     * getVideoUrlList's videoIds, it gets no emptiness check.
     */
    public void updateCoverVideo(String openId, String accessToken, String accountType,
                                   String roleId, String hostDyOpenId, String showDyOpenId,
                                   String videoId, String extraJson) {
        WDLog.d("updateCoverVideo with openId: " + openId + ", accountType: " + accountType
             +", roleId: " + roleId + ", hostDyOpenId: " + hostDyOpenId + ", showDyOpenId: " + showDyOpenId
             + ", videoId: " + videoId + ", extraJson: " + extraJson);
        // 当前透传信息的逻辑
        final UserInfo userInfo = new UserInfo(openId, accessToken, accountType, roleId);
        if (!userInfo.isValid()) {
            WDLog.e("invalid user info, please check");
            WDTools.OnUpdateCoverVideoResult(WDErrors.ERROR_INVALID_ARGUMENT,
                    "Invalid User Info",
                    WDErrors.ERROR_INVALID_ARGUMENT,
                    "Invalid User Info",
                    "");
            return;
        }
        // Stored before the init check, as in the other methods, so it survives an ensureInit
        // failure.
        DouyinCommon.setCurrentUserInfo(userInfo);
        // 确保初始化完成
        if (!DouyinCommon.ensureInit()) {
            WDLog.e("DouyinProfile ensureInit failed");
            WDTools.OnUpdateCoverVideoResult(WDErrors.ERROR_INVALID_ARGUMENT,
                    "Init failed, please check",
                    WDErrors.ERROR_INVALID_ARGUMENT,
                    "Init failed, please check",
                    "");
            return;
        }

        mDouyinProfileApi = DouyinCommon.createDouyinProfileApi();
        if (mDouyinProfileApi == null) {
            WDLog.e("DouyinProfile Create douyin profile api failed");
            WDTools.OnUpdateCoverVideoResult(WDErrors.ERROR_INVALID_ARGUMENT,
                    "Init failed, please check",
                    WDErrors.ERROR_INVALID_ARGUMENT,
                    "Init failed, please check",
                    "");
            return;
        }

        // 构造请求modelBuilder
        RequestModel.Builder requestModelBuilder = getRequestModelBuilder(hostDyOpenId, showDyOpenId);

        // 配置完成 构建requestModel
        RequestModel requestModel = requestModelBuilder.build();

        // Only the callback's two outcomes report to the game from here on.
        mDouyinProfileApi.updateCoverVideo(WDPlatform.getActivityCur(), requestModel, videoId, new ProfileCallback<Boolean>() {
            @Override
            public void onFail(int errorCode, String errorMessage) {
                WDLog.d("updateCoverVideo on failed with code: " + errorCode + ", message: " + errorMessage);
                WDTools.OnUpdateCoverVideoResult(WDErrors.ERROR_THIRD_ERROR,
                        "third error",
                        errorCode,
                        errorMessage,
                        "");
            }

            @Override
            public void onSuccess(Boolean result) {
                // As in switchCardShowMode, the Boolean is only logged, and onSuccess reports
                // ERROR_SUCCESS with an empty payload whatever its value.
                WDLog.d("updateCoverVideo on success with result: " + result);
                // 没有额外的信息透传
                WDTools.OnUpdateCoverVideoResult(WDErrors.ERROR_SUCCESS,
                        "success",
                        WDErrors.ERROR_SUCCESS,
                        "success",
                        "");
            }
        });

    }

}
