package com.tencent.igame.priority.sdk;

import com.tencent.igame.priority.sdk.common.task.ErrorCodes;

/**
 * 特权类型
 */

public class IGamePriorityType extends ErrorCodes {

    /**
     * 免流
     */
    final static public int TYPE_FREE_WIFI = 0;

    /**
     * 增值箱
     */
    public final static int TYPE_VAS_BOX = 1;
}
