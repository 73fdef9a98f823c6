/*
 * Stand-in for the Douyin open SDK's image media (com.bytedance.sdk.open.aweme.base.ImageObject): local paths.
 */
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

import java.util.ArrayList;

public class ImageObject implements IMediaObject {
    public ArrayList<String> mImagePaths;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString(KEY_MEDIA_KIND, "image");
        bundle.putStringArrayList(KEY_MEDIA_PATHS, mImagePaths);
    }

    @Override
    public boolean checkArgs() {
        return mImagePaths != null && !mImagePaths.isEmpty();
    }
}
