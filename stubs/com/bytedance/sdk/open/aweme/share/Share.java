/*
 * Stand-in for the Douyin open SDK's post share (com.bytedance.sdk.open.aweme.share.Share): the
 * request that opens Douyin's edit or publish page, and its answer.
 */
package com.bytedance.sdk.open.aweme.share;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.base.openentity.HashtagTitleMarker;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import java.util.ArrayList;

public class Share {
    public static final int TYPE_REQUEST = 3;
    public static final int TYPE_RESPONSE = 4;

    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        public String mState;
        public ArrayList<String> mHashTagList;
        public ShareParam shareParam;
        public boolean newShare;
        /** true: the publish page; false: the edit page. */
        public boolean shareToPublish;

        @Override
        public int getType() {
            return TYPE_REQUEST;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            if (mMediaContent != null && mMediaContent.mMediaObject != null) {
                mMediaContent.mMediaObject.serialize(bundle);
            }
            bundle.putString("douyin_sdk.state", mState);
            bundle.putStringArrayList("douyin_sdk.hashtags", mHashTagList);
            bundle.putBoolean("douyin_sdk.new_share", newShare);
            bundle.putBoolean("douyin_sdk.share_to_publish", shareToPublish);
            if (shareParam != null && shareParam.titleObject != null) {
                bundle.putString("douyin_sdk.title", shareParam.titleObject.title);
                bundle.putString("douyin_sdk.short_title", shareParam.titleObject.shortTitle);
                ArrayList<String> markers = new ArrayList<>();
                for (HashtagTitleMarker marker : shareParam.titleObject.markers) {
                    markers.add(marker.name + "@" + marker.start);
                }
                bundle.putStringArrayList("douyin_sdk.title_markers", markers);
            }
        }
    }

    public static class Response extends BaseResp {
        public String state;
        public int subErrorCode;

        @Override
        public int getType() {
            return TYPE_RESPONSE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("douyin_sdk.state", state);
            bundle.putInt("douyin_sdk.sub_error_code", subErrorCode);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            state = bundle.getString("douyin_sdk.state");
            subErrorCode = bundle.getInt("douyin_sdk.sub_error_code");
        }
    }
}
