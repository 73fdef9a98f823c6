package com.tencent.tmgp.wdsdk.core.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game account a Douyin request is made for; it goes to the server as the "userinfo" object.
 */
public class UserInfo {
    private final String openId;
    private final String accessToken;
    private final String accountType;
    private final String roleId;

    public UserInfo(String openId, String accessToken, String accountType, String roleId) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.accountType = accountType;
        this.roleId = roleId;
    }

    /** Every field is needed by the server. */
    public boolean isValid() {
        return !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)
                && !TextUtils.isEmpty(accountType) && !TextUtils.isEmpty(roleId);
    }

    public String getOpenId() {
        return openId;
    }

    public String getRoleId() {
        return roleId;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("openid", openId);
        json.put("accesstoken", accessToken);
        json.put("accounttype", accountType);
        json.put("roleid", roleId);
        return json;
    }
}
