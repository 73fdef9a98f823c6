/*
 * Stand-in for the Douyin open SDK's hashtag marker in a title
 * (com.bytedance.sdk.open.aweme.base.openentity.HashtagTitleMarker): the tag and where it starts.
 */
package com.bytedance.sdk.open.aweme.base.openentity;

public class HashtagTitleMarker {
    public String name;
    public int start;
}
