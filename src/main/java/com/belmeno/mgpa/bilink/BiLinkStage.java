package com.belmeno.mgpa.bilink;

/**
 * BiLink 所处阶段
 */
public enum  BiLinkStage {
    /**
     * BiLink Android SDK未初始化
     */
    NOP(-1),
    /**
     * 初始化完成
     */
    INITED(0),
    /**
     * 执行权限申请
     */
    CHECK_PERMISSION(1),

    /**
     * 发现设备
     */
    DISCOVERING(3),

    /**
     * 连接设备
     */
    CONNECTING(4),

    /**
     * 重连设备
     */
    RECONNECTING_DEVICE(5),

    /**
     * 重连socket
     */
    RECONNECTING_SOCKET(6),

    /**
     * 连接socket成功
     */
    CONNECTED(7),

    /**
     * 传输中
     */
    TRANSFERING(8),

    /**
     * 传输结束
     */
    END(9),
    ;

    /**
     * Stage numbers skip 2, and NOP is -1 while its ordinal is 0. BiLinkManager compares
     * ordinal(), so declaration order is what matters.
     */
    BiLinkStage(int stage) {
        this.stage = stage;
    }

    /**
     * 连接状态
     */
    public final int stage;
}
