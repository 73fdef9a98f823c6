/*
 * Groups several BaseDownloadTask instances into one download and reports on them through one
 * MulitDownloadListener. Each task added is given the shared DownloadClient and an adapter
 * listener. The adapter forwards per-task events and folds them into group state: overall progress
 * in readPercent, a success counter that fires onComplete, and one-shot start and failure flags.
 * start runs every task once per run, stop cancels them all, and reset clears the group and task
 * state so start may be called again.
 */
package com.tencent.weishi.gamesdk.core.download.core;

import com.tencent.weishi.gamesdk.core.download.exception.IllegalTaskStateException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MultiDownloadTask {

    private static final String TAG = "MultiDownloadTask";

    private List<BaseDownloadTask> downloadTaskList;

    private DownloadClient downloadClient;

    private float readPercent;

    private MulitDownloadListener mulitDownloadListener;

    private boolean executed;

    private AtomicBoolean callFailed = new AtomicBoolean(false);

    private AtomicBoolean callStart = new AtomicBoolean(false);

    private AtomicInteger successTaskCount = new AtomicInteger(0);

    private AtomicBoolean cancelOnFailed = new AtomicBoolean(true);


    public MultiDownloadTask(DownloadClient downloadClient) {
        this.downloadClient = downloadClient;
    }

    public MultiDownloadTask() {
        this(DownloadClient.create(4));
    }


    /**
     * Configures each task first, then keeps the caller's list itself, so later addDownloadTask
     * calls append to that same list object.
     */
    public synchronized void setDownloadTaskList(List<BaseDownloadTask> taskList) {
        for (BaseDownloadTask task : taskList) {
            configDownloadTask(task);
        }
        this.downloadTaskList = taskList;
    }


    public synchronized void addDownloadTask(BaseDownloadTask task) {
        if (downloadTaskList == null) {
            downloadTaskList = new ArrayList<>();
        }
        configDownloadTask(task);
        downloadTaskList.add(task);
    }


    /**
     * Defaults to true, in which case the first failure cancels every task in the group.
     */
    public void cancelOnFailed(boolean cancel) {
        cancelOnFailed.set(cancel);
    }


    /**
     * Captures the client that is current at this moment, so a later setDownloadClient only
     * affects tasks configured after it.
     */
    private void configDownloadTask(final BaseDownloadTask downloadTask) {

        downloadTask.setDownloadClient(downloadClient);

        downloadTask.setDownloadListener(new DownloadListenerAdapter() {


            @Override
            public void onPause() {
                if (mulitDownloadListener != null) {
                    mulitDownloadListener.onTaskPause(downloadTask);
                }
            }

            @Override
            public void onResume() {
                if (mulitDownloadListener != null) {
                    mulitDownloadListener.onTaskResume(downloadTask);
                }
            }


            @Override
            public void onCancelled() {
                if (mulitDownloadListener != null) {
                    mulitDownloadListener.onTaskCanceled(downloadTask);
                }
            }


            @Override
            public void onRetry(int retryCount, long retryInterval) {
                if (mulitDownloadListener != null) {
                    mulitDownloadListener.onTaskRetry(downloadTask, retryCount, retryInterval);
                }
            }

            @Override
            public void onStart() {
                notifyStart();
                if (mulitDownloadListener != null) {
                    mulitDownloadListener.onTaskStart(downloadTask);
                }
            }


            // The per-task failure is reported before the group failure, so listeners see which
            // task failed first.
            @Override
            public void onFailure(Exception e) {
                if (mulitDownloadListener != null) {
                    mulitDownloadListener.onTaskFailure(downloadTask, e);
                }
                notifyFailure(e);
            }


            // Each task adds its share of the total, weighted by the group size: with 4 tasks, a
            // 1,000 byte chunk of a 100,000 byte file adds 0.01 / 4 = 0.0025.
            @Override
            public void onProgress(long totalSize, long currentSize, long chunkSize) {
                synchronized (MultiDownloadTask.this) {
                    if (downloadTaskList == null || downloadTaskList.isEmpty()) {
                        return;
                    }
                    readPercent += (float) chunkSize / totalSize / downloadTaskList.size();
                    if (mulitDownloadListener != null) {
                        mulitDownloadListener.onProgress(computePercent());
                    }
                }
            }


            @Override
            public void onSuccess(File file) {
                if (mulitDownloadListener != null) {
                    mulitDownloadListener.onTaskFinished(downloadTask);
                }
                synchronized (MultiDownloadTask.this) {
                    if (successTaskCount.incrementAndGet() == downloadTaskList.size()) {
                        onComplete(new ArrayList<>(downloadTaskList));
                    }
                }
            }
        });
    }


    /**
     * Only the first task start reaches the group onStart. callStart is cleared only by reset.
     */
    private void notifyStart() {
        if (!callStart.compareAndSet(false, true)) {
            return;
        }
        if (mulitDownloadListener != null) {
            mulitDownloadListener.onStart();
        }
    }


    /**
     * Only the first failure per run gets past the flag, so the group onFailure fires once even
     * when stop makes other tasks fail. With cancelOnFailed set, the other tasks are cancelled
     * before the listener hears of the failure.
     */
    private void notifyFailure(Exception e) {
        if (!callFailed.compareAndSet(false, true)) {
            return;
        }
        if (cancelOnFailed.get()) {
            stop();
        }
        if (mulitDownloadListener != null) {
            mulitDownloadListener.onFailure(e);
        }
    }



    public void setMaxWorkingThreadCount(int count) {
        downloadClient.setMaxWorkingThreadCount(count);
    }


    public void setMulitDownloadListener(MulitDownloadListener listener) {
        this.mulitDownloadListener = listener;
    }


    public DownloadClient getDownloadClient() {
        return downloadClient;
    }


    public void setDownloadClient(DownloadClient downloadClient) {
        this.downloadClient = downloadClient;
    }


    /**
     * Rounds to two decimals and caps at 1: readPercent 0.4567 gives Math.round(45.67) = 46, so
     * 0.46.
     */
    public float computePercent() {
        float result = Math.round(readPercent * 100) / (float) 100;
        if (result > 1) {
            result = 1;
        }
        return result;
    }


    /**
     * A second start without reset throws. An empty or missing list returns without setting
     * executed, so start can be called again once tasks are added.
     */
    public synchronized void start() {

        if (executed) {
            throw new IllegalTaskStateException("multi task is executed");
        }

        if (downloadTaskList == null || downloadTaskList.isEmpty()) {
            return;
        }
        executed = true;
        for (BaseDownloadTask task : downloadTaskList) {
            task.start();
        }
    }


    public synchronized void stop() {
        if (downloadTaskList == null) {
            return;
        }
        for (BaseDownloadTask task : downloadTaskList) {
            task.cancel();
        }
    }


    /**
     * Clears executed, progress, the success count, the start and failure flags, and the tasks.
     */
    public synchronized void reset() {
        // Group state is cleared even when there are no tasks to reset.
        executed = false;
        readPercent = 0;
        successTaskCount.set(0);
        callStart.set(false);
        callFailed.set(false);
        if (downloadTaskList == null || downloadTaskList.isEmpty()) {
            return;
        }
        for (BaseDownloadTask task : downloadTaskList) {
            task.reset();
        }
    }


    /**
     * Called from inside the group lock by the last task's onSuccess; subclasses may override it
     * to act on completion.
     */
    protected void onComplete(List<BaseDownloadTask> tasks) {
        if (mulitDownloadListener != null) {
            mulitDownloadListener.onComplete(tasks);
        }
    }



}
