/*
 * Stand-in for the Douyin open SDK's video on a profile card (com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenVideoInfo).
 */
package com.bytedance.sdk.open.aweme.openprofile.openmodel;

import java.util.ArrayList;
import java.util.List;

public class OpenVideoInfo {
    public String videoId;
    public String title;
    public boolean isClientTop;
    public int videoWidth;
    public int videoHeight;
    public List<String> coverUrlList = new ArrayList<>();
    public long diggCount;
    public List<String> videoUrlList = new ArrayList<>();
}
