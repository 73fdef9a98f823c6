/*
 * Converts heartbeat data between JSON and objects. buildHeartbeatRequest writes a request with
 * device and location blocks nested under req_info. parseHeartbeat reads the result code, message
 * and an optional token block from a reply. Both methods are static and keep no state.
 */
package com.tencent.igame.priority.sdk.wifi.module.heartbeat;

import android.text.TextUtils;

import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;
import com.tencent.igame.priority.sdk.common.model.TokenInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatJson {
    public static HeartbeatResult parseHeartbeat(String json) throws JSONException {

        PrivilegeLog.logInfo("response server heartbeat body:" + json);
        // Invalid JSON throws JSONException to the caller, and HeartbeatRequest.parseResponse
        // passes it on.
        JSONObject data = new JSONObject(json);

        HeartbeatResult heartbeatResult = new HeartbeatResult();
        heartbeatResult.setResult(data.optInt("result"));
        heartbeatResult.setErrorMsg(data.optString("errmsg"));

        String resInfo = data.optString("res_info");
        // Token info is attached only when res_info is a non-empty string. Otherwise getTokenInfo
        // returns null.
        if (!TextUtils.isEmpty(data.optString("res_info"))) {
            JSONObject resInfoObject = new JSONObject(resInfo);

            TokenInfo tokenInfo = new TokenInfo();
            tokenInfo.setToken(resInfoObject.optString("token"));
            tokenInfo.setExpire(resInfoObject.optInt("expire"));
            // The reply key wash_url is stored as the auth URL.
            tokenInfo.setAuthUrl(resInfoObject.optString("wash_url"));
            heartbeatResult.setTokenInfo(tokenInfo);
        }
        return heartbeatResult;
    }

    public static String buildHeartbeatRequest(
            String apiName
            , String uid
            , int userType
            , String token
            , String area
            , String deviceId
            , String detail
            , int gameId
            , String bssid
            , String ssid
            , double latitude
            , double longitude
            , String lbsToken) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("api_name", apiName);
        json.put("token", token);
        json.put("uid", uid);
        json.put("utype", userType);
        json.put("sdkversion", "V1.5.0.20240509");

        JSONObject deviceJson = new JSONObject();
        deviceJson.put("deviceid", deviceId);
        deviceJson.put("detail", detail);
        deviceJson.put("gid", gameId);
        deviceJson.put("area", area);

        JSONObject lbsInfoJson = new JSONObject();
        lbsInfoJson.put("bssid", bssid);
        lbsInfoJson.put("ssid", ssid);
        // lbs信息
        lbsInfoJson.put("lat", latitude);
        lbsInfoJson.put("lng", longitude);

        JSONObject reqInfo = new JSONObject();
        reqInfo.put("deviceinfo", deviceJson);
        reqInfo.put("lbsinfo", lbsInfoJson);
        // lbsToken is sent as token inside req_info, separate from the top-level token.
        reqInfo.put("token", lbsToken);

        // req_info is put as a serialized string rather than a nested object, so the receiver gets
        // JSON text inside JSON. GameConfigRequest, by contrast, nests req_info as an object.
        json.put("req_info", reqInfo.toString());

        return json.toString();
    }
}
