/*
 * Stand-in for the Douyin live broadcast SDK's new broadcast (com.bytedance.android.openlive.broadcast.api.model.StartLiveResp): the room and its RTMP push URL.
 */
package com.bytedance.android.openlive.broadcast.api.model;

public class StartLiveResp {
    public int statusCode;
    public String rtmpPushUrl;
    public String openRoomId;
}
