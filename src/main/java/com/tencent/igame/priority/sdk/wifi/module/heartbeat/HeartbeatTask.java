/*
 * Runs the heartbeat as an AsyncRequestTask. The constructor gathers device, game, Wi-Fi, location
 * and stored location-token values. createResult sends a HeartbeatRequest, and onResult either
 * reschedules through WifiStateManager or reports the failure code there. onInit resets the state
 * to 21 and reloads the device id before each new run.
 */
package com.tencent.igame.priority.sdk.wifi.module.heartbeat;

import android.content.Context;

import com.tencent.igame.priority.sdk.common.SdkSettings;
import com.tencent.igame.priority.sdk.common.g.device.DeviceIdentity;
import com.tencent.igame.priority.sdk.common.network.WifiUtils;
import com.tencent.igame.priority.sdk.common.storage.PrefsStore;
import com.tencent.igame.priority.sdk.common.task.AsyncRequestTask;
import com.tencent.igame.priority.sdk.common.task.TaskResult;
import com.tencent.igame.priority.sdk.common.user.UserInfo;
import com.tencent.igame.priority.sdk.wifi.module.WifiStateManager;
import com.tencent.igame.priority.sdk.wifi.module.utils.WifiConstants;
import com.tencent.igame.priority.sdk.common.network.NetConfig;

/*
 * extends:	Wifi任务基类
 * desciption:	处理wifi心跳校验任务
 */
public class HeartbeatTask extends AsyncRequestTask {
    // 心跳间隔时间
    private long scheduleDelay;
    // 应用ID
    protected int appId;
    // 设备Key
    protected String deviceKey;
    // 设备token
    protected String sessionId;

    protected String bssid;
    protected String ssid;
    protected double latitude;
    protected double longitude;
    protected String lbsToken;

    public HeartbeatTask(Context context) {
        super(context);
        // delayMillis is a base-class field set from NetConfig. It is separate from scheduleDelay,
        // which only drives the rescheduling in onPrepare.
        this.delayMillis = NetConfig.getHeartbeatDelay();
        this.deviceKey = DeviceIdentity.getDetail();
        this.sessionId = DeviceIdentity.getDeviceId();
        this.appId = SdkSettings.getGameId();
        this.bssid = WifiUtils.getBssid(this.context);
        this.ssid = WifiUtils.getSsid(this.context);
        this.latitude = UserInfo.getInstance().getLatitude();
        this.longitude = UserInfo.getInstance().getLongitude();
        this.lbsToken = PrefsStore.get(WifiConstants.prefKey).getString();
    }

    /**
     * With the one-argument constructor scheduleDelay stays 0, so onPrepare schedules event 21
     * with no delay.
     */
    public HeartbeatTask(Context context, long scheduleDelay) {
        this(context);
        this.scheduleDelay = scheduleDelay;
    }

    @Override
    protected TaskResult createResult() {
        // Positional mapping: sessionId goes to deviceId and deviceKey to detail. Reordering the
        // arguments silently swaps JSON fields.
        HeartbeatRequest request = new HeartbeatRequest(context, this.sessionId, this.deviceKey, this.appId, this.bssid, this.ssid, this.latitude, this.longitude, this.lbsToken);

        return request.requestHeartbeat();
    }

    @Override
    protected void onInit() {
        // Reloading sessionId here means createResult uses a device id that became available after
        // construction.
        super.onInit();
        // 设置新任务起始状态
        this.state = 21;
        // 重新获取设备token
        this.sessionId = DeviceIdentity.getDeviceId();
    }

    /**
     * Codes 0 and 200041014 both reschedule through onPrepare. Every other code, including the
     * locally set 33, 34 and 36, goes to onHeartbeatFailed, and no next heartbeat is queued here.
     */
    @Override
    protected void onResult(TaskResult result) {
        // 返回码0和200041014都按成功处理
        if (result.getResult() == 0 || result.getResult() == 200041014) {
            // 安排下一次心跳
            onPrepare();
        } else {
            // 心跳失败，通知状态管理器
            WifiStateManager.getInstance(context).onHeartbeatFailed(result.getResult());
        }
    }

    /**
     * Asks the state manager to fire event 21 after scheduleDelay. onResult calls this on success,
     * so each heartbeat queues the next one.
     */
    @Override
    protected void onPrepare() {
        // 下一次心跳间隔时间
        WifiStateManager.getInstance(context).onEventAt(21, scheduleDelay);
    }
}
