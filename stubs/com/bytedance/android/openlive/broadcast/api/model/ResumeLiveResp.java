/*
 * Stand-in for the Douyin live broadcast SDK's resumed broadcast (com.bytedance.android.openlive.broadcast.api.model.ResumeLiveResp).
 */
package com.bytedance.android.openlive.broadcast.api.model;

public class ResumeLiveResp {
    public int statusCode;
    public String pushUrl;
}
