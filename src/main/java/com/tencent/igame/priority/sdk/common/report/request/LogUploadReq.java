/*
 * Uploads a batch of log entries. The constructor stores identity fields and the entries, and
 * buildRequestBody wraps them in one JSON object and gzips it. execute posts the body to the log
 * upload URL through BaseHttpRequest.request, whose reply is turned into a TaskResult by
 * parseResponse. Failures are folded into result codes rather than thrown.
 */
package com.tencent.igame.priority.sdk.common.report.request;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.igame.priority.sdk.common.g.crypto.GzipCodec;
import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;
import com.tencent.igame.priority.sdk.common.network.NetConfig;
import com.tencent.igame.priority.sdk.common.task.TaskResult;
import com.tencent.igame.priority.sdk.common.transport.BaseHttpRequest;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadReq extends BaseHttpRequest {
    private String gameId;
    private String deviceId;
    private String uid;
    private int userType;
    private String ip;
    private JSONArray logArray;

    public LogUploadReq(Context context, String gid, String sid, String uid, int userType, String reqIp, JSONArray logArray) {
        super(context);
        this.gameId = gid;
        this.deviceId = sid;
        this.uid = uid;
        this.userType = userType;
        this.ip = reqIp;
        this.logArray = logArray;

        // Sets the base class's gzip and encryption flags; the body itself is already compressed
        // in buildRequestBody.
        this.setGzipEnabled(true);
        this.setEncryptEnabled(true);
    }

    public TaskResult execute() {
        TaskResult result = new TaskResult();

        try {
            TaskResult response = request(NetConfig.getHttpLogUploadRequestUrl());
            result.setResult(response.getResult());
            result.setErrorMsg(response.getErrorMsg());

        } catch (IOException exp) {
            PrivilegeLog.logException(exp);
            result.setResult(34);

        } catch (JSONException exp) {
            PrivilegeLog.logException(exp);
            result.setResult(36);
        }

        return result;
    }

    @Override
    protected TaskResult parseResponse(byte[] responseBody) throws JSONException {
        TaskResult result = new TaskResult();
        if (null == responseBody) {
            result.setResult(33);
        } else {
            PrivilegeLog.logDebug("Upload Log Result Body:" + new String(responseBody));
            JSONObject resp = new JSONObject(new String(responseBody));
            // optInt and optString fall back to 0 and an empty string when the reply lacks "r" or
            // "msg".
            result.setResult(resp.optInt("r"));
            result.setErrorMsg(resp.optString("msg"));
        }

        return result;
    }

    /**
     * 构建数据上报请求的消息体.
     */
    @Override
    protected byte[] buildRequestBody() throws JSONException {
        // The compressed bytes are cached in requestBody. A second call reuses them, and field
        // changes made after the first build are not sent.
        if (this.requestBody == null || this.requestBody.length == 0) {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("gid", this.gameId);
            jsonReq.put("deviceid", this.deviceId);
            jsonReq.put("platform", 1);
            // A null or empty uid or ip is sent as an empty string, so the "uid" and "ip" keys are
            // always present.
            jsonReq.put("uid", TextUtils.isEmpty(this.uid) ? "" : this.uid);
            jsonReq.put("utype", this.userType);
            jsonReq.put("ip", TextUtils.isEmpty(this.ip) ? "" : this.ip);
            jsonReq.put("array", this.logArray);

            PrivilegeLog.logDebug("Upload Log Request Body:" + jsonReq.toString());

            this.requestBody = GzipCodec.compress(jsonReq.toString().getBytes());
        }

        return this.requestBody;
    }

}
