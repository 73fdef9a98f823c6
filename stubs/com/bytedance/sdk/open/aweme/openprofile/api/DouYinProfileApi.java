/*
 * Stand-in for the Douyin open SDK's profile-card API (com.bytedance.sdk.open.aweme.openprofile.api.DouYinProfileApi):
 * a Douyin user's card and videos, as a game shows them, read with the host user's access ticket.
 */
package com.bytedance.sdk.open.aweme.openprofile.api;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenProfileModel;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenVideoInfo;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.RequestModel;

import java.util.List;

public interface DouYinProfileApi {
    /** The shown user's card with at most the extra's custom_max_video_count videos. */
    void fetchDouYinCardModel(Activity activity, RequestModel request, ProfileCallback<OpenProfileModel> callback);

    /** The shown user's videos with these ids, in the order asked. */
    void getVideoUrlList(Activity activity, RequestModel request, List<String> videoIds, ProfileCallback<List<OpenVideoInfo>> callback);

    /** Sets how the host's own card shows. */
    void switchCardShowMode(Activity activity, RequestModel request, String mode, ProfileCallback<Boolean> callback);

    /** Sets the cover video of the host's own card. */
    void updateCoverVideo(Activity activity, RequestModel request, String videoId, ProfileCallback<Boolean> callback);
}
