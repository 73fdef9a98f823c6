/*
 * Declares callbacks for a batch of downloads. There is one start before the first task and
 * per-task lifecycle events like DownloadListener's, each with the task passed in. A batch
 * failure, completion with the full task list and overall progress as a float complete it.
 */
package com.tencent.weishi.gamesdk.core.download.core;

import java.util.List;

/**
 * 多任务下载的回调函数
 */
public interface MulitDownloadListener {

    /**
     * 在下载第一个task之前触发
     */
    void onStart();

    /**
     * 任务开始的时候进行回调
     */
    void onTaskStart(BaseDownloadTask task);

    /**
     * 任务失败的时候进行回调
     */
    void onTaskFailure(BaseDownloadTask task, Exception e);

    /**
     * 任务完成的时候进行回调
     */
    void onTaskFinished(BaseDownloadTask task);

    /**
     * 任务取消的时候进行回调
     */
    void onTaskCanceled(BaseDownloadTask task);

    /**
     * 任务重试的时候进行回调
     */
    void onTaskRetry(BaseDownloadTask task, int retryCount, long retryInterval);

    /**
     * 任务暂停的时候进行回调
     */
    void onTaskPause(BaseDownloadTask task);

    /**
     * 任务恢复的时候进行回调
     */
    void onTaskResume(BaseDownloadTask task);

    /**
     * Carries only the exception and no task, unlike onTaskFailure.
     */
    void onFailure(Exception e);

    /**
     * 所有的任务完成下载的时候进行回调
     *
     * @param downloadTasks 所有的下载任务
     */
    void onComplete(List<BaseDownloadTask> downloadTasks);

    /**
     * 多任务批次下载的总进度
     */
    void onProgress(float percent);

}
