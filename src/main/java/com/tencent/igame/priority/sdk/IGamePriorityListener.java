package com.tencent.igame.priority.sdk;

/**
 * 特权请求结果的监听器，由游戏实现
 */
public interface IGamePriorityListener {

    /**
     * 请求成功，收到Token
     */
    void onGetToken(String deviceId, String token, int expire, String authUrl);

    /**
     * 请求失败
     */
    void onFailed(int code, String msg);
}
