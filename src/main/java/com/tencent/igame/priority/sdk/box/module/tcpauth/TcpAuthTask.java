/*
 * Runs the TCP authentication stage against the candidate box addresses stored by the lookup
 * stage. createResult tries each stored address in order with a TcpRequest and records the first
 * one that answers with result 0 as the device address. It then saves the device store and logs
 * the attempt with its duration and network type. onResult accepts the reply only if it carries a
 * merchant id and signature, stores them, applies the heartbeat interval and starts stage 4;
 * otherwise it reports a failure code.
 */
package com.tencent.igame.priority.sdk.box.module.tcpauth;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.igame.priority.sdk.box.module.PriorityCheckManager;
import com.tencent.igame.priority.sdk.box.module.RemoteConfigManager;
import com.tencent.igame.priority.sdk.box.module.model.ServerAddress;
import com.tencent.igame.priority.sdk.common.network.NetConfig;
import com.tencent.igame.priority.sdk.common.network.WifiUtils;
import com.tencent.igame.priority.sdk.common.report.ReportLogger;
import com.tencent.igame.priority.sdk.common.task.AsyncRequestTask;
import com.tencent.igame.priority.sdk.common.task.TaskResult;

import java.util.List;

/**
 * TCP 鉴权实现
 *
 */
public class TcpAuthTask extends AsyncRequestTask {

    public TcpAuthTask(Context context) {
        super(context);
    }

    @Override
    protected TaskResult createResult() {
        long beginTs = System.currentTimeMillis();
        List<ServerAddress> list = RemoteConfigManager.getInstance(context).getTokenClient().getDeviceStore().getMayIps();

        // 循环获取盒子信息
        TaskResult result = new TaskResult();
        if (list != null && list.size() > 0) {
            // Clearing the address first means a run where every box fails leaves no address from
            // an earlier run in the saved store.
            RemoteConfigManager.getInstance(context).getTokenClient().getDeviceStore().setDeviceAddress(null);
            for (int i = 0; i < list.size(); i++) {
                TcpRequest request = new TcpRequest(context, list.get(i));
                // Each attempt overwrites result, so when no address succeeds the last attempt's
                // failure is what gets returned and reported.
                result = request.checkPrivilege();
                if (result.getResult() == 0) {
                    RemoteConfigManager.getInstance(context).getTokenClient().getDeviceStore().setDeviceAddress(list.get(i));
                    break;
                }
            }
            // 更新地址缓存
            RemoteConfigManager.getInstance(context).getTokenClient().getDeviceStore().save();
        } else {
            // No candidate addresses at all gives code 51 without any network call.
            result = new TaskResult(51, "");
        }

        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("Check Privilege By TCP Result : ").append(result.toString());
        sBuilder.append(" [duration]=").append(System.currentTimeMillis() - beginTs);
        sBuilder.append(" [wifi]=").append(WifiUtils.getNetworkType(context));
        ReportLogger.getInstance().appendLog(2, sBuilder.toString());
        return result;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Matches the stage number FindDeviceTask starts after a successful lookup.
        state = 3;
    }

    @Override
    protected void onResult(TaskResult result) {
        if (result.getResult() == 0 && result instanceof TcpAuthResult) {
            TcpAuthResult tcpAuthResult = (TcpAuthResult)result;
            // All four checks must pass; an empty merchant id or signature reports stage code 53
            // even though the box returned result 0.
            if (tcpAuthResult.getMerchantInfo() != null && tcpAuthResult.getMerchantInfo().getMerchantInfo() != null
                    && !TextUtils.isEmpty(tcpAuthResult.getMerchantInfo().getMerchantInfo().getMerchantId())
                    && !TextUtils.isEmpty(tcpAuthResult.getMerchantInfo().getSignature())) {
                RemoteConfigManager.getInstance(context).getTokenClient().getDeviceStore().setMerchantInfo(tcpAuthResult.getMerchantInfo().getMerchantInfo());
                RemoteConfigManager.getInstance(context).getTokenClient().getDeviceStore().setSignature(tcpAuthResult.getMerchantInfo().getSignature());
                RemoteConfigManager.getInstance(context).release();
                // The interval arrives already converted to milliseconds by TcpMessageCodec.
                NetConfig.setHeartbeatDelay(tcpAuthResult.getHeartbeatDelay());
                onPrepare();
            } else {
                PriorityCheckManager.getInstance(context).reportStage(53, "Merchant Info Error.");
            }
        } else {
            PriorityCheckManager.getInstance(context).reportStage(result.getResult(), result.getErrorMsg());
        }
    }


    @Override
    protected void onPrepare() {
        PriorityCheckManager.getInstance(context).startStage(4);
    }
}
