/*
 * Stand-in for the Kuaishou open SDK's media of a post (com.kwai.opensdk.sdk.model.postshare.PostShareMediaInfo).
 */
package com.kwai.opensdk.sdk.model.postshare;

import android.os.Bundle;

import java.util.ArrayList;

public class PostShareMediaInfo {
    public ArrayList<String> mMultiMediaAssets;
    /** "#tag" words for the post. */
    public String mTag;
    /** Whether the app may not fall back to a simpler page when it cannot take the media. */
    public boolean mDisableFallback;

    public void toBundle(Bundle bundle) {
        bundle.putStringArrayList("kwai_sdk.media_assets", mMultiMediaAssets);
        bundle.putString("kwai_sdk.tag", mTag);
        bundle.putBoolean("kwai_sdk.disable_fallback", mDisableFallback);
    }
}
