/*
 * Sends one game event report as an HTTP POST with a JSON body and turns the outcome into a
 * GameStatReportResult. execute builds the body from the constructor's fields, logs it with the
 * token masked, posts it through the inherited post, and copies that call's code and error message
 * into the result. parseResponse is the base-class hook for the reply, reading its "result" and
 * "errmsg" fields. Local failures map to fixed codes: 34 for I/O, 36 for JSON building and 33 for
 * a missing response.
 */
package com.tencent.igame.priority.sdk.common.stat;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.igame.priority.sdk.common.network.NetConfig;
import com.tencent.igame.priority.sdk.common.task.TaskResult;
import com.tencent.igame.priority.sdk.common.transport.BaseHttpRequest;
import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
  *行为统计打点上报网络请求task
 */
public class GameStatReportRequest extends BaseHttpRequest<GameStatReportResult>
{
    private int appId;

    private String deviceId;

    private String uid;

    private int utype;

    private String token;

    private String ip;

    private String eventId;

    private String eventValue;

    public GameStatReportRequest(Context context, int appId, String deviceId,
        String uid, int utype, String token, String ip,
        String eventId, String eventValue)
    {
        super(context);
        this.appId = appId;
        this.deviceId = deviceId;
        this.uid = uid;
        this.utype = utype;
        this.token = token;
        this.ip = ip;
        this.eventId = eventId;
        this.eventValue = eventValue;
    }

    public GameStatReportResult execute()
    {
        GameStatReportResult result = new GameStatReportResult();
        try
        {
            // The body is built once and reused for the debug log and for deriving the URL.
            // JSONObject.quote escapes and quotes the token the same way toString wrote it, so the
            // replace finds it: a token abc is logged as "***".
            String body = new String(buildBody());
            // 日志中不输出token
            PrivilegeLog.logDebug("request game stat report body:"
                + (TextUtils.isEmpty(token) ? body : body.replace(JSONObject.quote(token), "\"***\"")));
            
            // The request URL is derived from the body itself.
            TaskResult netResult = post(NetConfig.getHttpRequestUrl(body));
            result.setResult(netResult.getResult());
            result.setErrorMsg(netResult.getErrorMsg());
        }
        catch (IOException e)
        {
        	PrivilegeLog.logException(e);
        	// Any I/O failure while posting becomes code 34, with no error message set.
        	result.setResult(34);
        }
        catch (JSONException e)
        {
        	PrivilegeLog.logException(e);
            // A failure while building the JSON body becomes code 36.
            result.setResult(36);
        }
        return result;
    }

    @Override
    protected GameStatReportResult parseResponse(byte[] respData) throws JSONException
    {
        GameStatReportResult result = new GameStatReportResult();
        if (respData == null)
        {
            // A null response is reported as code 33 without any parsing.
            result.setResult(33);
            return result;
        }
        
        PrivilegeLog.logDebug("response game stat report body:" + new String(respData));
        JSONObject resp = new JSONObject(new String(respData));
        // optInt yields 0 when "result" is absent, and the task treats 0 as success.
        result.setResult(resp.optInt("result"));
        result.setErrorMsg(resp.optString("errmsg"));
        return result;
    }

    @Override
    protected byte[] buildBody() throws JSONException
    {
        // Builds the body only once and keeps it in the inherited body field; a null or empty
        // array triggers a rebuild.
        if (body == null || body.length == 0)
        {
            JSONObject reqJson = new JSONObject();
            reqJson.put("api_name", "EventReportReq");
            reqJson.put("deviceid", deviceId);
            // platform 1 and the SDK version string are fixed values sent with every report.
            reqJson.put("platform", 1);
            reqJson.put("uid", TextUtils.isEmpty(uid) ? "" : uid);
            reqJson.put("utype", utype);
            // token and deviceid are put as given, so org.json omits the key when the value is
            // null, whereas uid and ip fall back to "".
            reqJson.put("token", token);
            reqJson.put("ip", TextUtils.isEmpty(ip) ? "" : ip);
            reqJson.put("sdkversion", "V1.5.0.20240509");
            
            // req_info nests the game id, event id and event value.
            JSONObject reqInfoJson = new JSONObject();
            reqInfoJson.put("gid", appId);
            reqInfoJson.put("eid", eventId);
            reqInfoJson.put("sval", eventValue);
            reqJson.put("req_info", reqInfoJson);
                  
            // getBytes uses the platform default charset, the same one execute uses to turn the
            // bytes back into a String.
            body = reqJson.toString().getBytes();
        }
        return body;
    }
}
