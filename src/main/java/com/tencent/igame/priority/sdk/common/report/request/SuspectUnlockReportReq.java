/*
 * Sends one suspect-unlock outcome as a JSON request. The constructor combines UserInfo identity
 * with the caller's merchant, object and result fields. buildRequestBody builds an outer envelope
 * holding the API name, token, user and SDK version, with the report details nested under
 * req_info. execute gets a URL from NetConfig for that body and hands it to
 * BaseHttpRequest.request, whose reply comes back through parseResponse. Unlike the log upload,
 * the body is plain JSON with no gzip step.
 */
package com.tencent.igame.priority.sdk.common.report.request;

import android.content.Context;

import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;
import com.tencent.igame.priority.sdk.common.network.NetConfig;
import com.tencent.igame.priority.sdk.common.task.TaskResult;
import com.tencent.igame.priority.sdk.common.transport.BaseHttpRequest;
import com.tencent.igame.priority.sdk.common.user.UserInfo;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the result of a suspect unlock attempt. User fields are copied from UserInfo once, at
 * construction, so later changes there are not sent.
 */
public class SuspectUnlockReportReq extends BaseHttpRequest {
    private String apiName = "ReportTlogInfoReq";
    private String uid;
    private String token;
    private int userType;
    private int gameId;
    private String mercId;
    private String objectId;
    private String objectName;
    private String reserved1;
    private int objectResult;

    public SuspectUnlockReportReq(Context context, int gameId, String reqMercId, String reqObjectId, String reqObjectName, String sreserved1, int objectResult) {
        super(context);
        this.uid = UserInfo.getInstance().getOpenId();
        // token holds UserInfo's getAppName value and is written to the envelope's "token" key.
        this.token = UserInfo.getInstance().getAppName();
        this.userType = UserInfo.getInstance().getSourceType();
        this.gameId = gameId;
        this.mercId = reqMercId;
        this.objectId = reqObjectId;
        this.objectName = reqObjectName;
        this.reserved1 = sreserved1;
        this.objectResult = objectResult;
    }

    public TaskResult execute() {
        TaskResult result = new TaskResult();
        try {
            // The body is built first so the URL can be derived from it. This also caches the
            // bytes in requestBody, so any later buildRequestBody call returns the same array.
            String strData = new String(buildRequestBody());
            PrivilegeLog.logDebug("request suspect unlock report body:" + strData);

            TaskResult response = request(NetConfig.getHttpRequestUrl(strData));
            result.setResult(response.getResult());
            result.setErrorMsg(response.getErrorMsg());

        } catch (IOException exp) {
            // Exceptions are not logged here; I/O and JSON failures show up only as codes 34 and
            // 36.
            result.setResult(34);
        } catch (JSONException exp) {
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
            PrivilegeLog.logDebug("Suspect Unlock Report Result Body:" + new String(responseBody));
            JSONObject resp = new JSONObject(new String(responseBody));
            // A missing "r" or "msg" is read as 0 and an empty string.
            result.setResult(resp.optInt("r"));
            result.setErrorMsg(resp.optString("msg"));
        }

        return result;
    }

    /**
     * 构建Suspect Unlock Report请求的消息体.
     */
    @Override
    protected byte[] buildRequestBody() throws JSONException {
        // The body is built only once; it is rebuilt only while the cached array is null or empty.
        if (requestBody == null || requestBody.length == 0) {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("api_name", this.apiName);
            jsonReq.put("token", this.token);
            jsonReq.put("uid", this.uid);
            jsonReq.put("utype", this.userType);
            jsonReq.put("sdkversion", "V1.5.0.20240509");

            JSONObject reqInfo = new JSONObject();
            // uid and utype appear both in the envelope and inside req_info.
            reqInfo.put("uid", this.uid);
            reqInfo.put("utype", this.userType);
            reqInfo.put("plat", 1);

            reqInfo.put("gid", this.gameId);
            reqInfo.put("merc_id", this.mercId);
            reqInfo.put("module_id", 10023);
            reqInfo.put("oper_id", 1002301);
            reqInfo.put("object_id", this.objectId);
            reqInfo.put("object_name", this.objectName);
            reqInfo.put("object_result", this.objectResult);
            reqInfo.put("sresv1", this.reserved1);

            // req_info is stored as a JSON string rather than a nested object, so a reader must
            // parse it a second time. For example, the envelope holds "req_info":"{\"uid\":...}".
            jsonReq.put("req_info", reqInfo.toString());
            this.requestBody = jsonReq.toString().getBytes();
        }

        return requestBody;
    }

}
