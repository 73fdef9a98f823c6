/*
 * Groups several download tasks into one batch: each added task is bound to the shared client and
 * given a listener that forwards its events and updates batch-wide state. Start, failure and
 * completion are each reported once per run, guarded by atomic flags and a success counter, while
 * progress is summed as fractions of the whole. Tasks should be added before start, which runs
 * once until reset clears the flags, counter and progress. The first failure cancels every task
 * unless cancelOnFailed(false) was called.
 */
package com.tencent.weishi.gamesdk.core.download;

import com.tencent.weishi.gamesdk.core.download.core.BaseDownloadTask;
import com.tencent.weishi.gamesdk.core.download.core.DownloadClient;
import com.tencent.weishi.gamesdk.core.download.core.DownloadListenerAdapter;
import com.tencent.weishi.gamesdk.core.download.core.MulitDownloadListener;
import com.tencent.weishi.gamesdk.core.download.exception.IllegalTaskStateException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MultiDownloadTask {

    private static final String TAG = "MultiDownloadTask";
    private DownloadClient downloadClient;
    private List<BaseDownloadTask> downloadTaskList;
    private MulitDownloadListener mulitDownloadListener;
    /**
     * Set by the first failure so only one batch-level onFailure fires per run; reset clears it.
     */
    private AtomicBoolean callFailed = new AtomicBoolean(false);
    private AtomicBoolean callStart = new AtomicBoolean(false);
    /**
     * Counts onSuccess callbacks in this run; reaching the list size triggers onComplete.
     */
    private AtomicInteger successTaskCount = new AtomicInteger(0);
    /**
     * Defaults to true, so the first failure cancels every task in the list.
     */
    private AtomicBoolean cancelOnFailed = new AtomicBoolean(true);
    /**
     * Blocks a second start until reset.
     */
    private boolean executed;
    /**
     * Sum of each task's read fraction divided by the task count, so it nears 1 once every task
     * has finished.
     */
    private float readPercent;

    public MultiDownloadTask(DownloadClient downloadClient) {
        this.downloadClient = downloadClient;
    }

    public MultiDownloadTask() {
        this(DownloadClient.create(4));
    }

    /**
     * The caller's list itself is stored, so later changes to it also change the size used by the
     * progress and completion counts.
     */
    public synchronized void setDownloadTaskList(List<BaseDownloadTask> list) {
        for (BaseDownloadTask downloadTask : list) {
            configDownloadTask(downloadTask);
        }
        this.downloadTaskList = list;
    }

    /**
     * Adding after start changes the size that the progress shares and the completion count are
     * measured against.
     */
    public synchronized void addDownloadTask(BaseDownloadTask downloadTask) {
        if (downloadTaskList == null) {
            downloadTaskList = new ArrayList<>();
        }
        configDownloadTask(downloadTask);
        downloadTaskList.add(downloadTask);
    }

    public void cancelOnFailed(boolean flag) {
        this.cancelOnFailed.set(flag);
    }

    /**
     * The listener reads mulitDownloadListener when each event arrives, so the listener may be set
     * after tasks are configured.
     */
    private void configDownloadTask(BaseDownloadTask downloadTask) {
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
            public void onRetry(int retriedTimes, long waitingTime) {
                if (mulitDownloadListener != null) {
                    mulitDownloadListener.onTaskRetry(downloadTask, retriedTimes, waitingTime);
                }
            }

            @Override
            public void onStart() {
                // The batch-level onStart is sent before the first task's onTaskStart.
                notifyStart();
                if (mulitDownloadListener != null) {
                    mulitDownloadListener.onTaskStart(downloadTask);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (mulitDownloadListener != null) {
                    mulitDownloadListener.onTaskFailure(downloadTask, e);
                }
                // The task-level failure is reported first; this call may then cancel every task.
                notifyFailure(e);
            }

            @Override
            public void onProgress(long totalBytes, long readBytes, long increaseBytes) {
                // Locked on the batch so that concurrent progress reports cannot lose updates to
                // readPercent.
                synchronized (MultiDownloadTask.this) {
                    if (downloadTaskList == null || downloadTaskList.isEmpty()) return;
                    // each task contributes an equal share of the overall progress
                    readPercent += ((float) increaseBytes) / totalBytes / downloadTaskList.size();
                    // Example: with 4 tasks, a 250-byte chunk of a 1000-byte file adds 0.25 / 4 =
                    // 0.0625.
                    if (mulitDownloadListener != null)
                        mulitDownloadListener.onProgress(computePercent());
                }
            }

            @Override
            public void onSuccess(File file) {
                if (mulitDownloadListener != null) {
                    mulitDownloadListener.onTaskFinished(downloadTask);
                }
                synchronized (MultiDownloadTask.this) {
                    // The listener receives a copy of the list, so it cannot change the batch's
                    // own list.
                    if (successTaskCount.incrementAndGet() == downloadTaskList.size()) {
                        onComplete(new ArrayList<>(downloadTaskList));
                    }
                }
            }

        });
    }

    private void notifyStart() {
        // Only the first task start of a run gets past compareAndSet.
        if (!callStart.compareAndSet(false, true)) return;
        if (mulitDownloadListener != null) mulitDownloadListener.onStart();
    }

    private void notifyFailure(Exception e) {
        if (!callFailed.compareAndSet(false, true)) return;
        if (cancelOnFailed.get()) {
            // stop cancels every task, including the one that failed.
            stop();
        }
        if (mulitDownloadListener != null) mulitDownloadListener.onFailure(e);
    }

    public void setMaxWorkingThreadCount(int count) {
        downloadClient.setMaxWorkingThreadCount(count);
    }

    public void setMulitDownloadListener(MulitDownloadListener listener) {
        mulitDownloadListener = listener;
    }

    public DownloadClient getDownloadClient() {
        return downloadClient;
    }

    /**
     * Tasks that were already configured keep the client they were given.
     */
    public void setDownloadClient(DownloadClient downloadClient) {
        this.downloadClient = downloadClient;
    }

    /**
     * Rounds to two decimals and caps at 1, because the summed fractions can overshoot. For
     * example, 0.4567 becomes round(45.67) = 46, which gives 0.46.
     */
    public float computePercent() {
        float percent = (Math.round(readPercent * 100) / 100f);
        return percent > 1f ? 1f : percent;
    }


    /**
     * An empty or missing list returns without setting executed, so start can be called again
     * later.
     */
    public synchronized void start() {
        if (executed) {
            throw new IllegalTaskStateException("multi task is executed");
        }
        if (downloadTaskList == null || downloadTaskList.isEmpty()) return;
        executed = true;
        for (BaseDownloadTask downloadTask : downloadTaskList) {
            downloadTask.start();
        }
    }


    /**
     * Leaves executed true, so reset is needed before start can run again.
     */
    public synchronized void stop() {
        if (downloadTaskList == null) return;
        for (BaseDownloadTask downloadTask : downloadTaskList) {
            downloadTask.cancel();
        }
    }

    public synchronized void resume() {
        if (downloadTaskList == null) return;
        for (BaseDownloadTask downloadTask : downloadTaskList) {
            downloadTask.resume();
        }
    }

    public synchronized void pause() {
        if (downloadTaskList == null) return;
        for (BaseDownloadTask downloadTask : downloadTaskList) {
            downloadTask.pause();
        }
    }

    /**
     * Clears the per-run state before each task is reset, so a new run starts from zero.
     */
    public synchronized void reset() {
        executed = false;
        callStart.set(false);
        callFailed.set(false);
        successTaskCount.set(0);
        readPercent = 0f;
        if (downloadTaskList == null || downloadTaskList.isEmpty()) return;
        for (BaseDownloadTask downloadTask : downloadTaskList) {
            downloadTask.reset();
        }
    }

    /**
     * Receives a copy of the list once every task has succeeded; subclasses can override this.
     */
    protected void onComplete(List<BaseDownloadTask> downloadTaskList) {
        if (mulitDownloadListener != null) mulitDownloadListener.onComplete(downloadTaskList);
    }
}
