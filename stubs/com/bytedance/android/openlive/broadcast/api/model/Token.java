/*
 * Stand-in for the Douyin live broadcast SDK's Douyin token (com.bytedance.android.openlive.broadcast.api.model.Token).
 */
package com.bytedance.android.openlive.broadcast.api.model;

public class Token {
    public String accessToken;
    public String openId;
}
