/*
 * Sends a heartbeat renewal to the server and returns a HeartbeatResult. Account fields come from
 * the UserInfo singleton at construction, and device and location values come from the
 * constructor. buildRequestBody packs them once through HeartbeatJson and caches the bytes,
 * requestHeartbeat sends them, and parseResponse hands the reply to HeartbeatJson.parseHeartbeat.
 * Packing and transport failures become result codes 36 and 34 instead of exceptions.
 */
package com.tencent.igame.priority.sdk.wifi.module.heartbeat;

import android.content.Context;

import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;
import com.tencent.igame.priority.sdk.common.task.TaskResult;
import com.tencent.igame.priority.sdk.common.transport.BaseHttpRequest;
import com.tencent.igame.priority.sdk.common.user.UserInfo;
import com.tencent.igame.priority.sdk.common.network.NetConfig;

import java.io.IOException;

import org.json.JSONException;

/*
 * description: 心跳校验
 */
public class HeartbeatRequest extends BaseHttpRequest {
    private int gameId;
    /**
     * This fixed value is what goes out as api_name.
     */
    private String apiName = "RenewMrwdTokenReq";
    /**
     * These four values are read from the UserInfo singleton when the request object is created,
     * before the constructor body runs.
     */
    private String uid = UserInfo.getInstance().getOpenId();
    private String token = UserInfo.getInstance().getAppName();
    private int userType = UserInfo.getInstance().getSourceType();
    private String area = UserInfo.getInstance().getPackageName();
    private String deviceId;
    private String detail;
    private String bssid;
    private String ssid;
    /**
     * These 0.0 defaults are always overwritten by the constructor, so 0.0 is sent only when the
     * caller passes it.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String lbsToken;

    public HeartbeatRequest(Context context, String deviceId, String detail, int gameId, String bssid, String ssid, double latitude, double longitude, String lbsToken) {
        super(context);

        this.lbsToken = lbsToken;
        this.deviceId = deviceId;
        this.detail = detail;
        this.gameId = gameId;
        this.bssid = bssid;
        this.ssid = ssid;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /*
     * fuction:	wifi心跳检查请求
     * result:	出错编码：
     * 			34：无网络权限或网络异常，不能进行http请求
     * 			36：打包发送请求数据时出现异常
     */
    public HeartbeatResult requestHeartbeat() {
        HeartbeatResult result = new HeartbeatResult();
        try {
            String body = new String(buildRequestBody());
            PrivilegeLog.logDebug("request server heartbeat body:" + body);
            TaskResult response = this.request(NetConfig.getHttpRequestUrl(body));
            // A HeartbeatResult is returned as it is, keeping its token info. For any other
            // TaskResult only the code and message are copied, and tokenInfo stays null.
            if (response instanceof HeartbeatResult) {
                return (HeartbeatResult) response;
            } else {
                result.setResult(response.getResult());
                result.setErrorMsg(response.getErrorMsg());
            }

        } catch (IOException e) {
            /*出错编码34：无网络权限或网络异常，不能进行http请求*/
            result.setResult(34);

        } catch (JSONException e) {
            /*出错编码36：打包发送请求数据时出现异常*/
            result.setResult(36);
        }

        return result;
    }

    @Override
    protected HeartbeatResult parseResponse(byte[] response) throws JSONException {

        HeartbeatResult heartbeatResult = new HeartbeatResult();
        // A null body gives code 33 with no token info.
        if (response == null) {
            heartbeatResult.setResult(33);
            return heartbeatResult;
        }

        return HeartbeatJson.parseHeartbeat(new String(response));
    }

    @Override
    protected byte[] buildRequestBody() throws JSONException {
        // 有数据表示已经打包过了
        if (requestBody == null || requestBody.length == 0) {
            requestBody = HeartbeatJson.buildHeartbeatRequest(apiName, uid, userType, token, area, deviceId, detail, gameId, bssid, ssid, latitude, longitude, lbsToken).getBytes();
        }
        return requestBody;
    }

}
