package com.tencent.igame.priority.sdk.box.module.heartbeat;

import android.content.Context;

import com.tencent.igame.priority.sdk.box.module.PriorityCheckManager;
import com.tencent.igame.priority.sdk.box.module.RemoteConfigManager;
import com.tencent.igame.priority.sdk.box.module.model.ModelManager;
import com.tencent.igame.priority.sdk.box.module.token.TokenRequest;
import com.tencent.igame.priority.sdk.box.module.utils.BoxEnv;
import com.tencent.igame.priority.sdk.common.model.TokenInfo;
import com.tencent.igame.priority.sdk.common.report.ReportLogger;
import com.tencent.igame.priority.sdk.common.task.AsyncRequestTask;
import com.tencent.igame.priority.sdk.common.task.TaskResult;
import com.tencent.igame.priority.sdk.wifi.module.heartbeat.HeartbeatResult;

/**
 * Stage 6: after the heartbeat delay renews the box token with the privilege server (url type 6).
 * A renewal schedules the next heartbeat of the same run (its stage stamp); a refusal is reported,
 * which ends the run.
 */
public class HeartbeatTask extends AsyncRequestTask {

    private final long stageTimestamp;

    public HeartbeatTask(Context context, long stageTimestamp) {
        super(context);
        this.stageTimestamp = stageTimestamp;
        this.delayMillis = BoxEnv.getHeartbeatDelay();
    }

    @Override
    protected void onInit() {
        super.onInit();
        state = 6;
    }

    @Override
    protected TaskResult createResult() {
        ModelManager model = RemoteConfigManager.getInstance(context).getTokenClient();
        TaskResult result = new TokenRequest(context, state, model, RemoteConfigManager.getInstance(context).getH5Token()).requestToken();
        ReportLogger.getInstance().appendLog(2, "Heartbeat Result : " + result);
        return result;
    }

    @Override
    protected void onResult(TaskResult result) {
        TokenInfo token = result instanceof HeartbeatResult ? ((HeartbeatResult) result).getTokenInfo() : null;
        if (result.getResult() == 0) {
            if (token != null) {
                RemoteConfigManager.getInstance(context).getTokenClient().getDeviceStore().setToken(token.getToken());
            }
            onPrepare();
        } else {
            PriorityCheckManager.getInstance(context).reportStage(result.getResult(), result.getErrorMsg());
        }
    }

    @Override
    protected void onPrepare() {
        PriorityCheckManager.getInstance(context).runStage(6, stageTimestamp);
    }
}
