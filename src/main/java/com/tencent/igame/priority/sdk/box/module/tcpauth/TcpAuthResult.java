/*
 * Holds the box's reply to TCP authentication: the result code and message from TaskResult, the
 * merchant identity with its signature, the rand string from the reply, and the heartbeat
 * interval.
 */
package com.tencent.igame.priority.sdk.box.module.tcpauth;

import com.tencent.igame.priority.sdk.box.module.model.SecurityDeviceStore;
import com.tencent.igame.priority.sdk.common.task.TaskResult;

public class TcpAuthResult extends TaskResult {

    /**
     * 心跳包间隔时长
     */
    private int heartbeatDelay;

    /**
     * Wraps the merchant info together with its signature; TcpAuthTask requires both a merchant id
     * and a signature before accepting the result.
     */
    private SecurityDeviceStore merchantInfo;

    private String rand;

    public int getHeartbeatDelay() {
        return heartbeatDelay;
    }

    public SecurityDeviceStore getMerchantInfo() {
        return merchantInfo;
    }

    @Override
    public String getData() {
        // The generic data slot of TaskResult carries the rand value here, through this getter and
        // setData.
        return rand;
    }

    public void setHeartbeatDelay(int heartbeatDelay) {
        this.heartbeatDelay = heartbeatDelay;
    }

    public void setMerchantInfo(SecurityDeviceStore merchantInfo) {
        this.merchantInfo = merchantInfo;
    }

    @Override
    public void setData(String rand) {
        this.rand = rand;
    }

    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(super.toString());
        if (merchantInfo != null) {
            sBuilder.append(merchantInfo.toString());
        }
        sBuilder.append(" [Rand]=").append(rand);
        sBuilder.append(" [HeartbeatDelay]=").append(heartbeatDelay);
        return sBuilder.toString();
    }
}
