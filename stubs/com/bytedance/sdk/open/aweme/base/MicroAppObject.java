/*
 * Stand-in for the Douyin open SDK's mini-app card (com.bytedance.sdk.open.aweme.base.MicroAppObject).
 */
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

public class MicroAppObject implements IMediaObject {
    public String appId;
    public String title;
    public String path;
    public String query;
    public String imageId;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString(KEY_MEDIA_KIND, "micro_app");
        bundle.putString("douyin_sdk.micro_app.app_id", appId);
        bundle.putString("douyin_sdk.micro_app.title", title);
        bundle.putString("douyin_sdk.micro_app.path", path);
        bundle.putString("douyin_sdk.micro_app.query", query);
        bundle.putString("douyin_sdk.micro_app.image_id", imageId);
    }

    @Override
    public boolean checkArgs() {
        return appId != null && !appId.isEmpty();
    }
}
