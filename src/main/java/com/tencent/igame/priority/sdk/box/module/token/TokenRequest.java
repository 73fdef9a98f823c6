package com.tencent.igame.priority.sdk.box.module.token;

import android.content.Context;

import com.tencent.igame.priority.sdk.box.module.model.ModelManager;
import com.tencent.igame.priority.sdk.box.module.model.SecurityDeviceStore;
import com.tencent.igame.priority.sdk.box.module.utils.BoxEnv;
import com.tencent.igame.priority.sdk.common.SdkSettings;
import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;
import com.tencent.igame.priority.sdk.common.network.NetConfig;
import com.tencent.igame.priority.sdk.common.task.TaskResult;
import com.tencent.igame.priority.sdk.common.transport.BaseHttpRequest;
import com.tencent.igame.priority.sdk.common.user.UserInfo;
import com.tencent.igame.priority.sdk.wifi.module.heartbeat.HeartbeatJson;
import com.tencent.igame.priority.sdk.wifi.module.heartbeat.HeartbeatResult;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The box path's token request to the privilege server: url type 5 asks for a token with what the
 * box gave (merchant, signature, key), url type 6 renews the token (heartbeat). The answer has the
 * heartbeat's shape {result,errmsg,res_info{token,expire,wash_url}}.
 */
public class TokenRequest extends BaseHttpRequest<HeartbeatResult> {

    private final int urlType;

    private final ModelManager model;

    private final String h5Token;

    public TokenRequest(Context context, int urlType, ModelManager model, String h5Token) {
        super(context);
        this.urlType = urlType;
        this.model = model;
        this.h5Token = h5Token;
        setTimeout(NetConfig.getConnectionLongTimeout());
    }

    /**
     * Never returns null: 34 for a network error, 36 for a JSON error.
     */
    public TaskResult requestToken() {
        try {
            return request(BoxEnv.getHttpRequestUrl(urlType, new String(buildRequestBody())));
        } catch (IOException e) {
            PrivilegeLog.logException(e);
            return new TaskResult(34, "");
        } catch (JSONException e) {
            PrivilegeLog.logException(e);
            return new TaskResult(36, "");
        }
    }

    @Override
    protected HeartbeatResult parseResponse(byte[] response) throws JSONException {
        if (response == null) {
            HeartbeatResult result = new HeartbeatResult();
            result.setResult(33);
            return result;
        }
        return HeartbeatJson.parseHeartbeat(new String(response));
    }

    @Override
    protected byte[] buildRequestBody() throws JSONException {
        if (requestBody == null || requestBody.length == 0) {
            SecurityDeviceStore store = model.getDeviceStore();
            UserInfo user = UserInfo.getInstance();
            JSONObject json = new JSONObject();
            json.put("deviceid", model.getDeviceInfo().getDeviceId());
            json.put("detail", model.getDeviceInfo().getDetail());
            json.put("gid", SdkSettings.getGameId());
            json.put("uid", user.getOpenId() == null ? "" : user.getOpenId());
            json.put("utype", user.getSourceType());
            json.put("token", user.getAppName());
            json.put("h5token", h5Token);
            json.put("merchant_id", store.getMerchantInfo() == null ? "" : store.getMerchantInfo().getMerchantId());
            json.put("signature", store.getSignature());
            json.put("key", store.getKey());
            json.put("box_token", store.getToken());
            json.put("sdkversion", SdkSettings.getVersion());
            requestBody = json.toString().getBytes();
        }
        return requestBody;
    }
}
