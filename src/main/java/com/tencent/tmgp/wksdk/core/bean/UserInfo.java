package com.tencent.tmgp.wksdk.core.bean;

import android.text.TextUtils;

import com.tencent.tmgp.wksdk.core.tools.WKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game account set by WKPlatform.setCurrentUser; it goes to the server as the "userinfo"
 * object. The empty instance is the state before any user is set, and is not valid.
 */
public class UserInfo {
    private final String openId;
    private final String uid;
    private final String roleId;
    private final String accountType;
    private final String accessToken;
    private final String area;
    private final String platId;
    private final String partition;
    private final String headImg;
    private final String roleName;

    public UserInfo() {
        this(null, null, null, null, null, null, null, null, null, null);
    }

    public UserInfo(String openId, String uid, String roleId, String accountType, String accessToken,
                    String area, String platId, String partition, String headImg, String roleName) {
        this.openId = openId;
        this.uid = uid;
        this.roleId = roleId;
        this.accountType = accountType;
        this.accessToken = accessToken;
        this.area = area;
        this.platId = platId;
        this.partition = partition;
        this.headImg = headImg;
        this.roleName = roleName;
    }

    /** The account and its login are needed by the server; the rest is optional. */
    public boolean isValid() {
        return !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)
                && !TextUtils.isEmpty(accountType) && !TextUtils.isEmpty(roleId);
    }

    public String getOpenId() {
        return openId;
    }

    public String getUid() {
        return uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getPartition() {
        return partition;
    }

    /** Null fields are left out. */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("openid", openId);
            json.put("uid", uid);
            json.put("roleid", roleId);
            json.put("accounttype", accountType);
            json.put("accesstoken", accessToken);
            json.put("area", area);
            json.put("platid", platId);
            json.put("partition", partition);
            json.put("headimg", headImg);
            json.put("rolename", roleName);
        } catch (JSONException e) {
            WKLog.e("UserInfo toJsonObject error: " + e.getMessage());
        }
        return json;
    }
}
