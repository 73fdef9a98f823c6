/*
 * Result type for an event report; it adds nothing to TaskResult beyond its result code and error
 * message setters.
 */
package com.tencent.igame.priority.sdk.common.stat;

import com.tencent.igame.priority.sdk.common.task.TaskResult;

/**
  * 游戏行为上报request结果类
 */
public class GameStatReportResult extends TaskResult
{
    /**
     * 上报结果
     */
    public GameStatReportResult()
    {
        super();
    }

}
