/*
 * Stand-in for the Douyin open SDK's mix media (com.bytedance.sdk.open.aweme.base.MixObject): local paths.
 */
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

import java.util.ArrayList;

public class MixObject implements IMediaObject {
    public ArrayList<String> mMediaPaths;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString(KEY_MEDIA_KIND, "mix");
        bundle.putStringArrayList(KEY_MEDIA_PATHS, mMediaPaths);
    }

    @Override
    public boolean checkArgs() {
        return mMediaPaths != null && !mMediaPaths.isEmpty();
    }
}
