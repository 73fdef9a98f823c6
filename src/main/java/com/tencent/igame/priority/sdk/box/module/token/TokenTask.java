package com.tencent.igame.priority.sdk.box.module.token;

import android.content.Context;

import com.tencent.igame.priority.sdk.box.module.PriorityCheckManager;
import com.tencent.igame.priority.sdk.box.module.RemoteConfigManager;
import com.tencent.igame.priority.sdk.box.module.model.ModelManager;
import com.tencent.igame.priority.sdk.common.model.TokenInfo;
import com.tencent.igame.priority.sdk.common.report.ReportLogger;
import com.tencent.igame.priority.sdk.common.task.AsyncRequestTask;
import com.tencent.igame.priority.sdk.common.task.TaskResult;
import com.tencent.igame.priority.sdk.wifi.module.heartbeat.HeartbeatResult;

/**
 * Stage 5: asks the privilege server for the token. The token goes to the game (code 0 with token,
 * expiry and auth url) and the heartbeat (stage 6) starts. A key the server finds expired (10022)
 * sends the check back to the key stage; any other failure is reported.
 */
public class TokenTask extends AsyncRequestTask {

    public TokenTask(Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        super.onInit();
        state = 5;
    }

    @Override
    protected TaskResult createResult() {
        RemoteConfigManager config = RemoteConfigManager.getInstance(context);
        TaskResult result = new TokenRequest(context, state, config.getTokenClient(), config.getH5Token()).requestToken();
        ReportLogger.getInstance().appendLog(2, "Token Request Result : " + result);
        return result;
    }

    @Override
    protected void onResult(TaskResult result) {
        TokenInfo token = result instanceof HeartbeatResult ? ((HeartbeatResult) result).getTokenInfo() : null;
        if (result.getResult() == 0 && token != null) {
            ModelManager model = RemoteConfigManager.getInstance(context).getTokenClient();
            model.getDeviceStore().setToken(token.getToken());
            model.saveAll();
            PriorityCheckManager.getInstance(context).dispatchReport(0, "", token.getToken(), token.getExpire(), token.getAuthUrl());
            onPrepare();
        } else if (result.getResult() == 10022) {
            // 通信密钥过期: ask the box for a new key
            PriorityCheckManager.getInstance(context).startStage(4);
        } else {
            PriorityCheckManager.getInstance(context).reportStage(result.getResult() == 0 ? 36 : result.getResult(), result.getErrorMsg());
        }
    }

    @Override
    protected void onPrepare() {
        PriorityCheckManager.getInstance(context).startStage(6);
    }
}
