/*
 * Builds the JSON body for the authorization call and posts it to /v1/core/auth through
 * BaseRequest's shared query, signing and response handling. The body carries the supplied login
 * parameters, nickname and avatar, the fixed values is_ws 0 and encrypt_type 1, and the whole
 * ConfigKey.collection array.
 */
package com.tencent.estv.livesdk.httprequest;

import com.tencent.estv.livesdk.Environment;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequest<T> extends BaseRequest<T> {

    private final String msdkParams;
    private final String nickName;
    private final String avatarUrl;

    public AuthRequest(String msdkParams, String nickName, String avatarUrl) {
        this.msdkParams = msdkParams;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
    }
    @Override
    protected String getParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("msdk_params",msdkParams);
            object.put("is_ws", 0);
            object.put("config_key", ConfigKey.collection);
            object.put("encrypt_type", 1);
            object.put("nickname",nickName);
            object.put("avatar",avatarUrl);
            // Only the two experience environments add auth_type "tiyan"; any other envId sends
            // the body with no auth_type field.
            if(InitData.getInstance().envId == Environment.INNER_TIYAN.ID || InitData.getInstance().envId == Environment.OUTTER_TIYAN.ID){
                object.put("auth_type","tiyan");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected String getPath() {
        return "/v1/core/auth";
    }

}
