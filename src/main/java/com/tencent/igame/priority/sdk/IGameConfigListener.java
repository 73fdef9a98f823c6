package com.tencent.igame.priority.sdk;

/**
 * 入口配置请求结果的监听器
 */
public interface IGameConfigListener {

    /**
     * @param errCode      返回码，0为成功
     * @param errMsg       错误信息
     * @param isShow       是否展示入口
     * @param isShowRedDot 是否展示红点
     * @param extra        额外字段
     */
    void onGetConfigInfo(int errCode, String errMsg, boolean isShow, boolean isShowRedDot, String extra);
}
