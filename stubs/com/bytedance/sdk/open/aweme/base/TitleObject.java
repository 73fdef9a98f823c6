/*
 * Stand-in for the Douyin open SDK's post title (com.bytedance.sdk.open.aweme.base.TitleObject).
 */
package com.bytedance.sdk.open.aweme.base;

import com.bytedance.sdk.open.aweme.base.openentity.HashtagTitleMarker;

import java.util.ArrayList;

public class TitleObject {
    public String title;
    public String shortTitle;
    public final ArrayList<HashtagTitleMarker> markers = new ArrayList<>();

    public void addMarker(HashtagTitleMarker marker) {
        markers.add(marker);
    }
}
