/*
 * Plain int levels: a larger value is taken from the queue first, and IMMEDIATELY may preempt a
 * running lower task.
 */
package com.tencent.weishi.gamesdk.core.download.core;

/**
 * 下载优先级定义
 */
public class DownloadPriority {

    public static final int LOW = -1;
    public static final int NORMAL = 0;
    public static final int HIGHT = 1;

    /**
     * 若当前下载线程池已经已满
     * 则取消正在运行的级别低的task并将其重新提交
     */
    public static final int IMMEDIATELY = 2;
}
