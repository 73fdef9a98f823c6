/*
 * Stand-in for the maker's WeChat open SDK (com.tencent.mm.opensdk): share a message to a chat
 * (WXSceneSession) or to Moments (WXSceneTimeline).
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public WXMediaMessage message;
        public int scene;
        public String userOpenId;

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("_wxapi_sendmessagetowx_req_scene", scene);
            bundle.putString("_wxapi_sendmessagetowx_req_use_open_id", userOpenId);
            if (message != null) {
                bundle.putString("_wxobject_title", message.title);
                bundle.putString("_wxobject_description", message.description);
                bundle.putByteArray("_wxobject_thumbdata", message.thumbData);
                if (message.mediaObject instanceof WXWebpageObject) {
                    bundle.putString("_wxwebpageobject_webpageUrl", ((WXWebpageObject) message.mediaObject).webpageUrl);
                }
                if (message.mediaObject instanceof WXMiniProgramObject) {
                    WXMiniProgramObject miniProgram = (WXMiniProgramObject) message.mediaObject;
                    bundle.putString("_wxminiprogram_webpageurl", miniProgram.webpageUrl);
                    bundle.putString("_wxminiprogram_username", miniProgram.userName);
                    bundle.putString("_wxminiprogram_path", miniProgram.path);
                    bundle.putInt("_wxminiprogram_type", miniProgram.miniprogramType);
                }
                if (message.mediaObject instanceof WXImageObject) {
                    bundle.putByteArray("_wximageobject_imageData", ((WXImageObject) message.mediaObject).imageData);
                }
            }
        }
    }
}
