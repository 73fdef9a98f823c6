/*
 * Runs the HTTP lookup stage that finds candidate box addresses for the current network.
 * createResult sends a ServerRequest built with the task's state, which onInit sets to 2, and logs
 * the outcome. onResult then takes one of two paths. On success it stores a non-empty address list
 * in the device store, saves it and starts stage 3 through onPrepare; otherwise it reports a
 * failure stage to PriorityCheckManager.
 */
package com.tencent.igame.priority.sdk.box.module.serverauth;

import android.content.Context;

import com.tencent.igame.priority.sdk.box.module.PriorityCheckManager;
import com.tencent.igame.priority.sdk.box.module.RemoteConfigManager;
import com.tencent.igame.priority.sdk.box.module.model.ServerAddress;
import com.tencent.igame.priority.sdk.common.report.ReportLogger;
import com.tencent.igame.priority.sdk.common.task.AsyncRequestTask;
import com.tencent.igame.priority.sdk.common.task.TaskResult;

import java.util.List;

/**
 * 定位用户，找到盒子IP列表，利用http协议
 *
 */
public class FindDeviceTask extends AsyncRequestTask {

    /**
     * 构造函数
     * @param context Context
     */
    public FindDeviceTask(Context context) {
        super(context);
    }

    /**
     * 创建TaskResult
     * @return 执行结果
     */
    @Override
    protected TaskResult createResult() {
        ServerRequest request = new ServerRequest(context, state);
        TaskResult result = request.requestIpList();
        ReportLogger.getInstance().appendLog(2, "Find Device Result : " + result.toString());
        return result;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // createResult passes this value to ServerRequest as its URL type.
        state = 2;
    }

    @Override
    protected void onResult(TaskResult result) {
        if (result.getResult() == 0 && result instanceof IpListResult) {
            IpListResult ipListResult = (IpListResult)result;
            List<ServerAddress> list = ipListResult.getIpList();
            // getIpList never returns null, so in practice only the size test decides; an empty
            // list is reported as stage code 50.
            if (list != null && list.size() != 0) {    // 服务器返回正常
                RemoteConfigManager.getInstance(context).getTokenClient().
                        getDeviceStore().setMayIps(ipListResult.getIpList());
                RemoteConfigManager.getInstance(context).getTokenClient().getDeviceStore().save();
                onPrepare();
            } else {                                            // IP列表为空
                PriorityCheckManager.getInstance(context).reportStage(50, "IP List Empty.");
            }
        } else {
            // Any non-zero result code, including 33, 34 and 36 set by ServerRequest, is forwarded
            // unchanged together with its message.
            PriorityCheckManager.getInstance(context).reportStage(result.getResult(), result.getErrorMsg());
        }
    }

    @Override
    protected void onPrepare() {
        PriorityCheckManager.getInstance(context).startStage(3);
    }
}
