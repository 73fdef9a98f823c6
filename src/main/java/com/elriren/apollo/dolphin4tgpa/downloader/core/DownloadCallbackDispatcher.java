/*
 * Delivers download status changes to registered listeners on one background HandlerThread,
 * created on first use. The caller's thread converts the task to a DownloadTaskInfo and posts the
 * delivery. The handler thread then tracks progress in 10% steps for logging, copies the listener
 * list under its lock and notifies each listener outside it. When a test watcher is set, it
 * receives each runnable just before it is posted.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.SparseArray;

import com.elriren.apollo.dolphin4tgpa.downloader.DownloadListener;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadStatus;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadTaskInfo;
import com.elriren.apollo.dolphin4tgpa.downloader.IRunnerWatcherForTest;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DLogger;

import java.util.ArrayList;
import java.util.List;

public class DownloadCallbackDispatcher extends HandlerThread implements IDownloadCallbackDispatcher {
    private static final String TAG = "TKD_DOWN::CallDispatcher";
    private static final int EVERY_LEVEL_PERCENT = 10;

    private final List<DownloadListener> mListeners = new ArrayList<>();
    /**
     * Reused snapshot of mListeners, touched only on the handler thread, so callbacks run without
     * holding the lock.
     */
    private final List<DownloadListener> mCallbackListenerList = new ArrayList<>();
    /**
     * Last logged progress tenth per task id, read and written only on the handler thread.
     */
    private final SparseArray<Integer> mTaskProgressMap = new SparseArray<>();
    private final IDownloadTaskConverter mTaskConverter = new DownloadTaskConverter();

    private IRunnerWatcherForTest mRunnerWatcher;

    private Handler mHandler;

    private DownloadCallbackDispatcher() {
        super("down_callback", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper, which waits until the looper exists.
        start();
        mHandler = new Handler(getLooper());
    }

    static DownloadCallbackDispatcher getInstance() {
        return LazyInit.sInstance;
    }

    @Override
    public void dispatchStatusChange(final DownloadStatus status, final DownloadTask task) {
        // Conversion runs on the caller's thread, before the delivery is queued.
        final DownloadTaskInfo taskInfo = mTaskConverter.task2Info(task);
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                loopListenerAndCallback(status, taskInfo);
            }
        };

        // Read once into a local so the null check and the call see the same watcher.
        IRunnerWatcherForTest runnerWatcher = mRunnerWatcher;
        if (runnerWatcher != null) {
            runnerWatcher.onRunnerRun(runner);
        }

        mHandler.post(runner);
    }

    @Override
    public void registerTaskListener(DownloadListener listener) {
        synchronized (mListeners) {
            // Null listeners and ones already registered (by equals) are ignored.
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    @Override
    public void unRegisterTaskListener(DownloadListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void clearAllTaskListener() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    @Override
    public void registerIRunnerWatcherForTest(IRunnerWatcherForTest runnerWatcher) {
        this.mRunnerWatcher = runnerWatcher;
    }

    private void loopListenerAndCallback(DownloadStatus status, DownloadTaskInfo taskInfo) {

        if (status == DownloadStatus.PROGRESS) {
            int progress = taskInfo.progress;

            Integer progressLevel = mTaskProgressMap.get(taskInfo.taskId);

            // Example: progress 37 stores tenth 3; a later 39 also gives 3, which is not greater,
            // so nothing is logged; 40 gives 4 and logs. Listeners are still called for every
            // event.
            if (progressLevel == null ||
                    progress / EVERY_LEVEL_PERCENT > progressLevel) {
                DLogger.d(TAG, "PROGRESS_CHANGE status=[" + status + "], TASK_ID=[" + taskInfo.taskId +
                        "], name=[" + taskInfo.fileName + "], progress=[" + progress + "]");

                mTaskProgressMap.put(taskInfo.taskId, progress / EVERY_LEVEL_PERCENT);
            }
        } else {
            DLogger.d(TAG, "STATE_CHANGE status=[" + status + "], TASK_ID=[" + taskInfo.taskId + "], name=[" + taskInfo.fileName + "]");
            // Any other status drops the task's entry, so the next progress event for that task
            // logs again.
            mTaskProgressMap.remove(taskInfo.taskId);
        }

        synchronized (mListeners) {
            mCallbackListenerList.clear();
            mCallbackListenerList.addAll(mListeners);
        }

        doCallback(status, taskInfo, mCallbackListenerList);
    }

    private void doCallback(DownloadStatus status, DownloadTaskInfo taskInfo, List<DownloadListener> tmpList) {
        for (DownloadListener downloadListener : tmpList) {
            downloadListener.onDownloadStatusChanged(status, taskInfo);
        }
    }

    private static final class LazyInit {
        /**
         * Holder class: the dispatcher and its thread are created on the first getInstance call.
         */
        private static DownloadCallbackDispatcher sInstance = new DownloadCallbackDispatcher();
    }
}
