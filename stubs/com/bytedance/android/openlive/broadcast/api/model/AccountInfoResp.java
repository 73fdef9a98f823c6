/*
 * Stand-in for the Douyin live broadcast SDK's account info (com.bytedance.android.openlive.broadcast.api.model.AccountInfoResp); statusCode 0 is success.
 */
package com.bytedance.android.openlive.broadcast.api.model;

public class AccountInfoResp {
    public int statusCode;
    public String nickName;
    public String avatarThumb;
}
