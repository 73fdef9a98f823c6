/*
 * Stand-in for the Douyin open SDK's share to a Douyin contact
 * (com.bytedance.sdk.open.douyin.ShareToContact): the request and its answer.
 */
package com.bytedance.sdk.open.douyin;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject;

public class ShareToContact {
    public static final int TYPE_REQUEST = 5;
    public static final int TYPE_RESPONSE = 6;

    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        public ContactHtmlObject htmlObject;
        public String mState;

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
            if (htmlObject != null) {
                htmlObject.serialize(bundle);
            }
            bundle.putString("douyin_sdk.state", mState);
        }

        public boolean checkArgs() {
            return htmlObject != null || (mMediaContent != null && mMediaContent.mMediaObject != null
                    && mMediaContent.mMediaObject.checkArgs());
        }
    }

    public static class Response extends BaseResp {
        public String mState;

        @Override
        public int getType() {
            return TYPE_RESPONSE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("douyin_sdk.state", mState);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            mState = bundle.getString("douyin_sdk.state");
        }
    }
}
