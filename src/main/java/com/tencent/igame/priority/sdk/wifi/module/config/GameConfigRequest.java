/*
 * Fetches a game's entry configuration. The constructor captures identity, account and location
 * values. buildRequestBody packs them once into a JSON body cached in requestBody. requestConfig
 * sends that body through the inherited request call, and parseResponse turns reply bytes into a
 * GameConfigResult. requestConfig does not throw for packing or transport failures: an IOException
 * becomes result 34, a JSONException becomes 36, and a result object comes back on every path.
 */
package com.tencent.igame.priority.sdk.wifi.module.config;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;
import com.tencent.igame.priority.sdk.common.task.TaskResult;
import com.tencent.igame.priority.sdk.common.transport.BaseHttpRequest;
import com.tencent.igame.priority.sdk.common.network.NetConfig;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GameConfigRequest extends BaseHttpRequest {

    // 应用ID
    private int gameId;
    // 设备token
    private String deviceId;
    // 外部传入的用户账户信息
    private String uid;
    // 外部传入的用户账户类型
    private int userType;
    // 外部传入的token
    private String token;

    // ip地址
    private String ip;

    // 国家
    private String country;

    // 省
    private String province;

    // 市
    private String city;

    // 国家码
    private String code;

    // 时间戳
    private int checkTime;

    /**
     * Values are stored without checks, so null arguments reach buildRequestBody unchanged.
     */
    public GameConfigRequest(Context context, int gameId
            , String deviceId
            , String uid
            , int userType
            , String token
            , String ip
            , String country
            , String province
            , String city
            , String code
            , int checkTime) {

        super(context);

        this.gameId = gameId;
        this.deviceId = deviceId;
        this.uid = uid;
        this.userType = userType;
        this.token = token;

        this.ip = ip;
        this.country = country;
        this.province = province;
        this.city = city;
        this.code = code;
        this.checkTime = checkTime;
    }

    /**
     * @function 入口配置请求
     * @result 出错编码 34：无网络权限或网络异常，不能进行http请求 36：打包发送请求数据时出现异常
     */
    public GameConfigResult requestConfig() {

        // A fresh result is filled and returned, so the caller gets a GameConfigResult even when
        // request hands back a plain TaskResult. In that case showEntry and redDot stay false, and
        // extra stays null because setExtra is never called.
        GameConfigResult gameConfigResult = new GameConfigResult();
        try {
            // The serialized JSON body is passed to NetConfig.getHttpRequestUrl to form the request.
            String body = new String(buildRequestBody());
            PrivilegeLog.logDebug("request game config body:" + body);
            TaskResult result = this.request(NetConfig.getHttpRequestUrl(body));
            // The code and message are copied from any TaskResult. The entry, red-dot and extra
            // fields are copied only when the returned object is a GameConfigResult, such as
            // parseResponse builds.
            gameConfigResult.setResult(result.getResult());
            gameConfigResult.setErrorMsg(result.getErrorMsg());
            if (result instanceof GameConfigResult) {
                gameConfigResult.setShowEntry(((GameConfigResult) result).isShowEntry());
                gameConfigResult.setRedDot(((GameConfigResult) result).isRedDot());
                gameConfigResult.setExtra(((GameConfigResult) result).getExtra());
            }

            return gameConfigResult;
        } catch (IOException e) {
            PrivilegeLog.logException(e);
            /*出错编码34：无网络权限或网络异常，不能进行http请求*/
            gameConfigResult.setResult(34);

            return gameConfigResult;
        } catch (JSONException e) {
            PrivilegeLog.logException(e);
            /*出错编码36：打包发送请求数据时出现异常*/
            gameConfigResult.setResult(36);

            return gameConfigResult;
        }
    }

    @Override
    protected GameConfigResult parseResponse(byte[] response) throws JSONException {
        GameConfigResult gameConfigResult = new GameConfigResult();
        // A null reply gives code 33, with every other field left at its default and no parsing
        // attempted.
        if (response == null) {
            gameConfigResult.setResult(33);
        } else {
            PrivilegeLog.logDebug("response game config body:" + new String(response));
            // A body that is not a JSON object throws JSONException out of this method instead of
            // producing an error code here.
            JSONObject jsonObject = new JSONObject(new String(response));

            // optInt returns 0 when "result" is absent or not numeric, so such a reply reads the
            // same as result 0.
            gameConfigResult.setResult(jsonObject.optInt("result"));
            gameConfigResult.setErrorMsg(jsonObject.optString("errmsg"));
            String resInfo = jsonObject.optString("res_info");

            // res_info is parsed as nested JSON only when it is non-empty. Otherwise both flags
            // stay false and extra stays null.
            if (!TextUtils.isEmpty(resInfo)) {
                JSONObject hostingJSON = new JSONObject(resInfo);
                /**
                 * 根据参数show判断是否展示入口
                 * 10为展示，非10为不展示
                 */
                gameConfigResult.setShowEntry(hostingJSON.optInt("show") == 10);

                // 根据参数reddot判断红点提示是否展示
                // 10：表示显示  非10：表示不显示
                gameConfigResult.setRedDot(hostingJSON.optInt("reddot") == 10);
                // optString yields "" for a missing extra key, and setExtra keeps that as "".
                gameConfigResult.setExtra(hostingJSON.optString("extra"));
            }
        }

        return gameConfigResult;
    }

    @Override
    protected byte[] buildRequestBody() throws JSONException {
        // 有数据表示已经打包过了
        if (requestBody == null || requestBody.length == 0) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("api_name", "GetEnterCfgReq");
            jsonObject.put("deviceid", deviceId);
            jsonObject.put("platform", 1);
            // uid and ip are forced to "" when null or empty, so those keys are always present.
            // deviceid, token, country, province, city and code are put as they are, and Android's
            // JSONObject.put drops a key whose value is null.
            jsonObject.put("uid", TextUtils.isEmpty(uid) ? "" : uid);
            jsonObject.put("utype", userType);
            jsonObject.put("token", token);
            jsonObject.put("ip", !TextUtils.isEmpty(ip) ? ip : "");
            jsonObject.put("sdkversion", "V1.5.0.20240509");

            JSONObject reqInfoObj = new JSONObject();
            reqInfoObj.put("gid", gameId);
            reqInfoObj.put("country", country);
            reqInfoObj.put("province", province);
            reqInfoObj.put("city", city);
            reqInfoObj.put("code", code);
            // gid travels inside req_info together with the location fields and ckdottm, not at
            // the top level.
            reqInfoObj.put("ckdottm", checkTime);

            jsonObject.put("req_info", reqInfoObj);

            // getBytes uses the platform default charset, and requestConfig decodes the bytes with
            // new String using the same default.
            requestBody = jsonObject.toString().getBytes();
        }
        return requestBody;
    }
}
