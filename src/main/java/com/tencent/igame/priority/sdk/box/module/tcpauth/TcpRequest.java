/*
 * Sends one TCP authentication request to a single box address through BaseTcpRequest, using the
 * short connection timeout and request type 1. The body comes from
 * TcpMessageCodec.buildTcpRequest, and the reply is logged and parsed into a TcpAuthResult.
 * checkPrivilege is the entry point TcpAuthTask calls for each candidate address.
 */
package com.tencent.igame.priority.sdk.box.module.tcpauth;

import android.content.Context;

import com.tencent.igame.priority.sdk.box.module.model.ServerAddress;
import com.tencent.igame.priority.sdk.box.module.utils.BoxEnv;
import com.tencent.igame.priority.sdk.common.network.NetConfig;
import com.tencent.igame.priority.sdk.common.task.TaskResult;
import com.tencent.igame.priority.sdk.common.transport.BaseTcpRequest;
import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;

import java.net.InetSocketAddress;

import org.json.JSONException;

public class TcpRequest extends BaseTcpRequest {

    private final Context context;
    /**
     * Only the IP of this address is used to connect; its port, parsed from the server list, is
     * replaced by getServerPort.
     */
    private final ServerAddress endpoint;

    public TcpRequest(Context context, ServerAddress endpoint) {
        // 默认签名密钥
        super("Default", "YOUR_SIGN_KEY");
        this.context = context;
        this.endpoint = endpoint;
        setRequestType(1);
        setTimeout(NetConfig.getConnectionShortTimeout());
    }

    /**
     * The box's TCP port, the same for every box: the app's setting BOX_PORT, 6101 by default.
     */
    @Override
    protected int getServerPort() {
        return BoxEnv.getBoxPort();
    }

    @Override
    protected TcpAuthResult parseResponse(String responseData) throws JSONException {

        // 解析返回数据
        PrivilegeLog.logInfo("Check Privilege By Tcp Response:" + responseData);
        // Logs the raw reply before parsing, so a malformed response is still recorded when
        // parseTcpResponse throws JSONException.
        return TcpMessageCodec.parseTcpResponse(responseData);
    }

    /**
     * Connects to the endpoint's IP on the box port. A null endpoint returns 35 without any network
     * call.
     */
    public TaskResult checkPrivilege() {
        TaskResult result;
        if (endpoint != null) {
            result = super.request(1, new InetSocketAddress(endpoint.getIp(), getServerPort()));
        } else {
            // 缺少盒子地址
            result = new TaskResult(35, "");
        }
        return result;
    }

    @Override
    protected String buildRequest() throws JSONException {
        return TcpMessageCodec.buildTcpRequest(context);
    }
}
