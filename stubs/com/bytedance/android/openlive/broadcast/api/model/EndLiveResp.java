/*
 * Stand-in for the Douyin live broadcast SDK's end of a broadcast (com.bytedance.android.openlive.broadcast.api.model.EndLiveResp); statusCode 0 is success.
 */
package com.bytedance.android.openlive.broadcast.api.model;

public class EndLiveResp {
    public int statusCode;
    public String prompts;
}
