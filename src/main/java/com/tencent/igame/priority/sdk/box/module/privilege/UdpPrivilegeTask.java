package com.tencent.igame.priority.sdk.box.module.privilege;

import android.content.Context;

import com.tencent.igame.priority.sdk.box.module.PriorityCheckManager;
import com.tencent.igame.priority.sdk.box.module.utils.BoxEnv;
import com.tencent.igame.priority.sdk.common.SdkSettings;
import com.tencent.igame.priority.sdk.common.exception.SocketException;
import com.tencent.igame.priority.sdk.common.exception.UdpException;
import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;
import com.tencent.igame.priority.sdk.common.network.NetConfig;
import com.tencent.igame.priority.sdk.common.network.WifiUtils;
import com.tencent.igame.priority.sdk.common.report.ReportLogger;
import com.tencent.igame.priority.sdk.common.task.AsyncRequestTask;
import com.tencent.igame.priority.sdk.common.task.TaskResult;
import com.tencent.igame.priority.sdk.common.transport.BroadcastUdpClient;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stage 1: looks for a venue box on the LAN. A UDP probe {ip,gid,rand} goes to the box port of the
 * discovery address; a box answers {result,msg}. An answer goes on to the box lookup (stage 2), no
 * answer within the short timeout ends the check with 35.
 */
public class UdpPrivilegeTask extends AsyncRequestTask {

    public UdpPrivilegeTask(Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        super.onInit();
        state = 1;
    }

    @Override
    protected TaskResult createResult() {
        TaskResult result;
        BoxProbe probe = new BoxProbe(new InetSocketAddress(BoxEnv.getUdpHost(), BoxEnv.getBoxPort()));
        try {
            JSONObject request = new JSONObject();
            request.put("ip", WifiUtils.getIpAddress(context));
            request.put("gid", SdkSettings.getGameId());
            request.put("rand", "igame_" + System.currentTimeMillis());
            JSONObject answer = new JSONObject(new String(probe.probe(request.toString().getBytes(), NetConfig.getConnectionShortTimeout())));
            result = new TaskResult(answer.optInt("result"), answer.optString("msg"));
        } catch (UdpException | SocketException | IOException e) {
            PrivilegeLog.logException(e);
            result = new TaskResult(35, "");
        } catch (JSONException e) {
            result = new TaskResult(36, "");
        }
        ReportLogger.getInstance().appendLog(2, "Check Privilege By UDP Result : " + result);
        return result;
    }

    @Override
    protected void onResult(TaskResult result) {
        if (result.getResult() == 0) {
            onPrepare();
        } else {
            PriorityCheckManager.getInstance(context).reportStage(result.getResult(), result.getErrorMsg());
        }
    }

    @Override
    protected void onPrepare() {
        PriorityCheckManager.getInstance(context).startStage(2);
    }

    /**
     * One probe: a datagram out, the first answer back.
     */
    private static class BoxProbe extends BroadcastUdpClient {

        BoxProbe(InetSocketAddress address) {
            super(address);
        }

        byte[] probe(byte[] request, int timeoutMillis) throws UdpException, SocketException, IOException {
            setTimeout(timeoutMillis);
            createSocket();
            try {
                send(request);
                return receive();
            } finally {
                close();
            }
        }
    }
}
