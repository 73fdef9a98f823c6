/*
 * Gives an empty body to every DownloadListener callback, so a listener can extend it and override
 * only the events it needs. Tasks post these callbacks through the main looper, so overrides run
 * on the main thread.
 */
package com.tencent.weishi.gamesdk.core.download.core;

import java.io.File;

/**
 * DownloadListener的空实现，按需覆写回调
 */
public class DownloadListenerAdapter implements DownloadListener {


    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSuccess(File localFile) {

    }

    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onRetry(int retryCount, long retryInterval) {

    }

    @Override
    public void onProgress(long totalSize, long readSize, long speed) {

    }
}
