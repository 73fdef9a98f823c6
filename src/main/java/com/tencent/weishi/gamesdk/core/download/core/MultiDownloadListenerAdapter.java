/*
 * Empty implementation of every batch callback, so a batch listener can extend it and override
 * only what it uses; nothing here dispatches events or keeps the task list passed to onComplete.
 */
package com.tencent.weishi.gamesdk.core.download.core;

import java.util.List;

/**
 * 多任务下载结果回调
 */
public class MultiDownloadListenerAdapter implements MulitDownloadListener {
    @Override
    public void onStart() {

    }

    @Override
    public void onTaskStart(BaseDownloadTask task) {

    }

    @Override
    public void onTaskFailure(BaseDownloadTask task, Exception e) {

    }

    @Override
    public void onTaskFinished(BaseDownloadTask task) {

    }

    @Override
    public void onTaskCanceled(BaseDownloadTask task) {

    }

    @Override
    public void onTaskRetry(BaseDownloadTask task, int retryCount, long retryInterval) {

    }

    @Override
    public void onTaskPause(BaseDownloadTask task) {

    }

    @Override
    public void onTaskResume(BaseDownloadTask task) {

    }

    /**
     * Distinct from onTaskFailure: it receives only the exception and no task.
     */
    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onComplete(List<BaseDownloadTask> downloadTasks) {

    }

    @Override
    public void onProgress(float percent) {

    }
}
