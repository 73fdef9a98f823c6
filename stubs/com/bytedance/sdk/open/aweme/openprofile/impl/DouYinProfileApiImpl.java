/*
 * Stand-in for the Douyin open SDK's profile-card API and Douyin's profile service behind it (a
 * server that cannot be had): Douyin users' cards and videos are kept in memory, put there with
 * putProfile. A call needs the host user's access ticket (DouYinTicketApiImpl); the host may
 * change only the host's own card.
 */
package com.bytedance.sdk.open.aweme.openprofile.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.openprofile.api.DouYinProfileApi;
import com.bytedance.sdk.open.aweme.openprofile.api.ProfileCallback;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenProfileModel;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenVideoInfo;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.RequestModel;
import com.bytedance.sdk.open.aweme.openticket.impl.DouYinTicketApiImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DouYinProfileApiImpl implements DouYinProfileApi {
    public static final int ERROR_NO_TICKET = 2190008;
    public static final int ERROR_NO_USER = 2190009;
    public static final int ERROR_NOT_HOST = 2190010;
    public static final int ERROR_NO_VIDEO = 2190011;

    private static final Map<String, OpenProfileModel> sProfiles = new ConcurrentHashMap<>();

    private final String clientKey;

    public DouYinProfileApiImpl(String clientKey) {
        this.clientKey = clientKey;
    }

    /** A Douyin user's card and videos, as Douyin keeps them. */
    public static void putProfile(String openId, OpenProfileModel profile) {
        sProfiles.put(openId, profile);
    }

    /** The shown user's card, or null after the callback has been told why not. */
    private OpenProfileModel profileFor(RequestModel request, boolean ownCard, ProfileCallback<?> callback) {
        if (DouYinTicketApiImpl.find(clientKey, request.hostOpenId) == null) {
            callback.onFail(ERROR_NO_TICKET, "no access ticket for " + request.hostOpenId);
            return null;
        }
        if (ownCard && !TextUtils.equals(request.hostOpenId, request.showOpenId)) {
            callback.onFail(ERROR_NOT_HOST, "only the host's own card can be changed");
            return null;
        }
        OpenProfileModel profile = request.showOpenId == null ? null : sProfiles.get(request.showOpenId);
        if (profile == null) {
            callback.onFail(ERROR_NO_USER, "no Douyin user " + request.showOpenId);
        }
        return profile;
    }

    private static OpenVideoInfo video(OpenProfileModel profile, String videoId) {
        for (OpenVideoInfo video : profile.openVideoInfos) {
            if (video.videoId.equals(videoId)) {
                return video;
            }
        }
        return null;
    }

    @Override
    public void fetchDouYinCardModel(Activity activity, RequestModel request, ProfileCallback<OpenProfileModel> callback) {
        OpenProfileModel profile = profileFor(request, false, callback);
        if (profile == null) {
            return;
        }
        int all = profile.openVideoInfos.size();
        int max = request.extra == null ? all : request.extra.getInt("custom_max_video_count", all);
        OpenProfileModel card = new OpenProfileModel();
        card.baseInfo = profile.baseInfo;
        card.openVideoInfos = new ArrayList<>(profile.openVideoInfos.subList(0, Math.max(0, Math.min(max, all))));
        callback.onSuccess(card);
    }

    @Override
    public void getVideoUrlList(Activity activity, RequestModel request, List<String> videoIds, ProfileCallback<List<OpenVideoInfo>> callback) {
        OpenProfileModel profile = profileFor(request, false, callback);
        if (profile == null) {
            return;
        }
        List<OpenVideoInfo> found = new ArrayList<>();
        for (String videoId : videoIds) {
            OpenVideoInfo video = video(profile, videoId);
            if (video != null) {
                found.add(video);
            }
        }
        callback.onSuccess(found);
    }

    @Override
    public void switchCardShowMode(Activity activity, RequestModel request, String mode, ProfileCallback<Boolean> callback) {
        OpenProfileModel profile = profileFor(request, true, callback);
        if (profile != null) {
            profile.baseInfo.showType = mode;
            callback.onSuccess(true);
        }
    }

    @Override
    public void updateCoverVideo(Activity activity, RequestModel request, String videoId, ProfileCallback<Boolean> callback) {
        OpenProfileModel profile = profileFor(request, true, callback);
        if (profile == null) {
            return;
        }
        if (video(profile, videoId) == null) {
            callback.onFail(ERROR_NO_VIDEO, "no video " + videoId);
            return;
        }
        profile.baseInfo.authCardVideo = videoId;
        profile.baseInfo.hasSetCustomVideo = true;
        callback.onSuccess(true);
    }
}
