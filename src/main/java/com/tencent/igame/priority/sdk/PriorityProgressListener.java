package com.tencent.igame.priority.sdk;

/**
 * 特权检查进度的监听器，收到可读的进度文字
 */
public interface PriorityProgressListener {

    void onProgress(String progress);
}
