/*
 * Performs the HTTP call for the box address lookup on top of BaseHttpRequest, using the long
 * connection timeout. requestIpList builds the JSON body through ServerMessageCodec and hands it,
 * with the URL type, to BoxEnv to form the URL. It always returns an IpListResult, mapping I/O and
 * JSON failures to numeric codes.
 */
package com.tencent.igame.priority.sdk.box.module.serverauth;

import android.content.Context;

import com.tencent.igame.priority.sdk.box.module.utils.BoxEnv;
import com.tencent.igame.priority.sdk.common.network.NetConfig;
import com.tencent.igame.priority.sdk.common.network.WifiUtils;
import com.tencent.igame.priority.sdk.common.task.TaskResult;
import com.tencent.igame.priority.sdk.common.transport.BaseHttpRequest;
import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;

import java.io.IOException;

import org.json.JSONException;

/**
 * 借助网络环境检测服务器取得盒子IP列表
 *
 */
public class ServerRequest extends BaseHttpRequest {

    /**
     * Selects the URL built by BoxEnv.getHttpRequestUrl; FindDeviceTask supplies its task state
     * here.
     */
    private final int urlType;

    public ServerRequest(Context context, int urlType) {
        super(context);
        this.urlType = urlType;
        setTimeout(NetConfig.getConnectionLongTimeout());
    }

    public IpListResult requestIpList() {

        IpListResult result = new IpListResult();
        try {
            TaskResult taskResult = request(BoxEnv.getHttpRequestUrl(urlType, new String(buildRequestBody())));
            // Any other TaskResult type is copied into a fresh IpListResult keeping only code and
            // message, so callers can always treat the return value as an IpListResult.
            if (taskResult instanceof IpListResult) {
                result = (IpListResult)taskResult;
            } else {
                result.setResult(taskResult.getResult());
                result.setErrorMsg(taskResult.getErrorMsg());
            }
        } catch (IOException e) {
            // I/O failures map to 34 and JSON build or parse failures to 36.
            result.setResult(34);
        } catch (JSONException e) {
            result.setResult(36);
        }
        return result;
    }



    @Override
    protected IpListResult parseResponse(byte[] data) throws JSONException {
        PrivilegeLog.logInfo("Check Privilege By Server Response:" + (data == null ? null : new String(data)));
        IpListResult result = new IpListResult();

        if (data == null) {
            result.setResult(33);
            return result;
        }
        // Decoded with the platform default charset.
        String responseData = new String(data);

        return ServerMessageCodec.parseServerResponse(responseData, WifiUtils.getIpAddress(context));
    }


    @Override
    protected byte[] buildRequestBody() throws JSONException {

        // The body is built once per instance and reused, so the Wi-Fi and location values are
        // those read on the first call.
        if (requestBody == null || requestBody.length == 0) {
            requestBody = ServerMessageCodec.buildLocationRequest(context).getBytes();
        }
        PrivilegeLog.logInfo("Check Privilege By Server Request:" + new String(requestBody));
        return requestBody;
    }
}
