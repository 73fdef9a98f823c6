/*
 * Holds the settings and live progress of one download and relays its lifecycle to a listener. A
 * caller sets url, local path, priority and retry limits, then calls start, which hands the task
 * to its client's dispatcher so execute runs on a pool thread. The total size is a volatile long
 * and the read size an AtomicLong, so readers on other threads see the latest writes. Every notify
 * method posts to the main looper, so listener callbacks run on the main thread whichever thread
 * raised them. The dispatcher uses the newTask flag and reset when it preempts and requeues a
 * running task, and allowRetry decides which network errors merit another attempt.
 */
package com.tencent.weishi.gamesdk.core.download.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicLong;

public abstract class BaseDownloadTask implements Task {

    private static final String TAG = "BaseDownloadTask";
    /**
     * Source-retention marker with no members; it is dropped at compile time and has no effect at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PriorityLimit {
    }

    protected DownloadClient downloadClient;
    protected DownloadListener downloadListener;
    protected String downloadUrl;
    protected int priority;
    /**
     * Bound to the main looper when the task is built, so every notify method delivers its
     * callback on the main thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    protected String fileMD5;
    /**
     * Zero or negative means the size is unknown; isSuccessful and computePercent both treat it
     * that way.
     */
    protected volatile long fileTotalSize;
    protected AtomicLong fileReadSize = new AtomicLong(0);
    protected String localFilePath;
    protected int maxRetryCount;
    protected long retryInterval;
    /**
     * Stays true until the dispatcher preempts and requeues this task; a requeued task, marked
     * false, does not push out a running task of equal priority.
     */
    private boolean newTask = true;
    protected SparseArray<Object> tags;

    /**
     * A null client falls back to the shared default client, so downloadClient is non-null once
     * construction ends.
     */
    BaseDownloadTask(DownloadClient client) {
        if (client == null) {
            this.downloadClient = DownloadClient.getDefault();
        } else {
            this.downloadClient = client;
        }
    }

    /**
     * start uses whichever client is set at the moment it is called; changing it later does not
     * move a task that was already dispatched.
     */
    public void setDownloadClient(DownloadClient downloadClient) {
        this.downloadClient = downloadClient;
    }

    public DownloadClient getDownloadClient() {
        return downloadClient;
    }

    protected boolean isNewTask(){
        return newTask;
    }

    protected void setNewTask(boolean value) {
        newTask = value;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public void setFileMD5(String fileMD5) {
        this.fileMD5 = fileMD5;
    }

    public long getFileTotalSize() {
        return fileTotalSize;
    }

    public long getFileReadSize() {
        return fileReadSize.get();
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

    /**
     * Creates the SparseArray on first use; putting a key that already exists replaces its value.
     */
    public void setTag(int key, Object value) {
        if (tags == null) {
            tags = new SparseArray<Object>();
        }
        tags.put(key, value);
    }

    /**
     * Returns null both when no tag was ever set and when this key is absent.
     */
    public Object getTag(int key) {
        return tags == null ? null : tags.get(key);
    }

    /**
     * 判断下载任务是否成功
     */
    public boolean isSuccessful() {
        // An unknown size (total 0 or less) and an overrun such as 1001 of 1000 bytes both count
        // as not successful.
        if(fileTotalSize <= 0 || fileReadSize.get() > fileTotalSize){
            return false;
        }

        // With the guard above, this is true only when read equals total. For example, 1000/1000
        // gives true, and 999/1000 gives false.
        return fileReadSize.get() >= fileTotalSize;
    }

    /**
     * Returns a fraction, not a percentage: 250 of 1000 bytes gives 0.25, and an unknown total
     * gives 0.
     */
    public float computePercent() {
        if (fileTotalSize <= 0) {
            return 0f;
        } else {
            return ((float) fileReadSize.get()) / fileTotalSize;
        }
    }

    /**
     * 开始下载
     */
    public void start() {
        // Does not download here: the dispatcher queues the task by priority and, for IMMEDIATELY,
        // may cancel a running lower-priority task to free a thread.
        downloadClient.getDownloadDispatcher().dispatch(this);
    }

    /**
     * Each notify method posts a Runnable that reads the listener field when it runs on the main
     * thread, not when it is posted, so a listener set in between receives the event and a null
     * one is only logged.
     */
    protected void notifyStarted() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.onStart();
                } else {
                    Log.w(TAG, "downloadListener is null");
                }
            }
        });
    }

    protected void notifyResumed() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.onResume();
                } else {
                    Log.w(TAG, "downloadListener is null");
                }
            }
        });
    }

    protected void notifySuccess(final File localFile) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.onSuccess(localFile);
                } else {
                    Log.w(TAG, "downloadListener is null");
                }
            }
        });
    }

    protected void notifyFailure(final Exception e) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.onFailure(e);
                } else {
                    Log.w(TAG, "downloadListener is null");
                }
            }
        });
    }

    protected void notifyCancelled() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.onCancelled();
                } else {
                    Log.w(TAG, "downloadListener is null");
                }
            }
        });
    }

    protected void notifyPaused() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.onPause();
                } else {
                    Log.w(TAG, "downloadListener is null");
                }
            }
        });
    }

    protected void notifyRetryed(final int retryCount, final long retryInterval) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.onRetry(retryCount, retryInterval);
                } else {
                    Log.w(TAG, "downloadListener is null");
                }
            }
        });
    }

    /**
     * The three values are captured as final arguments at post time, so the callback reports the
     * sizes from when it was queued even if fileReadSize has moved on.
     */
    protected void notifyProgressUpdated(final long totalSize, final long readSize, final long speed) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.onProgress(totalSize, readSize, speed);
                } else {
                    Log.w(TAG, "downloadListener is null");
                }
            }
        });
    }

    /**
     * 重置下载状态，默认不做任何处理
     */
    public void reset() {

    }

    /**
     * 是否允许重试
     */
    protected boolean allowRetry(IOException e) {

        // Only timeouts are retried: any SocketTimeoutException, a ConnectException whose message
        // holds the connection-timeout text, or a SocketException that mentions a connect or read
        // time out; any other IOException returns false.
        if (e instanceof SocketTimeoutException) {
            return true;
        }

        // ConnectException extends SocketException, so one without the timeout text is checked
        // again against the SocketException messages below.
        if (e instanceof ConnectException) {
            boolean isRetry = e.getMessage().contains("Connection timed out");
            if (isRetry) {
                return true;
            }
        }

        if (e instanceof SocketException) {
            return e.getMessage().contains("connect time out")
                    || e.getMessage().contains("read time out");
        }

        return false;
    }

    /**
     *
     * 下载是否完成
     */
    public abstract boolean isFinished();

    /**
     * 是否已经调用了start方法
     */
    public abstract boolean isStarted();

    /**
     * 是否已经取消了下载
     */
    public abstract boolean isCancelled();

    /**
     * 是否暂停了下载
     */
    public abstract boolean isPaused();


    /**
     * Meant for logging; the AtomicLong prints its current value and the tags print through
     * SparseArray's own toString.
     */
    @Override
    public String toString() {
        return "BaseDownloadTask{" +
                "downloadUrl='" + downloadUrl + '\'' +
                ", priority=" + priority +
                ", fileMD5='" + fileMD5 + '\'' +
                ", fileTotalSize=" + fileTotalSize +
                ", fileReadSize=" + fileReadSize +
                ", localFilePath='" + localFilePath + '\'' +
                ", maxRetryCount=" + maxRetryCount +
                ", retryInterval=" + retryInterval +
                ", tags=" + tags +
                '}';
    }
}
