/*
 * Stand-in for the Douyin open SDK's video media (com.bytedance.sdk.open.aweme.base.VideoObject): local paths.
 */
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

import java.util.ArrayList;

public class VideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString(KEY_MEDIA_KIND, "video");
        bundle.putStringArrayList(KEY_MEDIA_PATHS, mVideoPaths);
    }

    @Override
    public boolean checkArgs() {
        return mVideoPaths != null && !mVideoPaths.isEmpty();
    }
}
