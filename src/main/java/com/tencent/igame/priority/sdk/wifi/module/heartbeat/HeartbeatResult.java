/*
 * Heartbeat result carrying the optional token info parsed from res_info. tokenInfo is null when
 * the reply had none or the request failed.
 */
package com.tencent.igame.priority.sdk.wifi.module.heartbeat;

import com.tencent.igame.priority.sdk.common.model.TokenInfo;
import com.tencent.igame.priority.sdk.common.task.TaskResult;

/*
 * extends:	任务结果基类
 * desciption:	心跳请求结果类
 */
public class HeartbeatResult extends TaskResult {
    private TokenInfo tokenInfo;

    public HeartbeatResult() {
        super();
    }

    public void setTokenInfo(TokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    @Override
    public String toString() {
        return "" + super.toString();
    }
}
