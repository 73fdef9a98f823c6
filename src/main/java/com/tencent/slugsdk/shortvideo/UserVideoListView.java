package com.tencent.slugsdk.shortvideo;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A page of one user's videos in the feed. The feed keeps a field of this type but does not show
 * it yet.
 */
public class UserVideoListView extends RelativeLayout {
    public UserVideoListView(Context context) {
        super(context);
    }
}
