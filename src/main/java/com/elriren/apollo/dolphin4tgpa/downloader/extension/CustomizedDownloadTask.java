/*
 * Wraps an existing DownloadTask so a subclass supplies its own start and pause logic through
 * doRealStart and doRealPause, exposed to the engine as an inner IDownloadRunner. The runner
 * records the pause reason before delegating. Setting or clearing its callback also runs the bind
 * and unbind hooks. Each status set on the task is forwarded to the runner's callback: PAUSE and
 * DELETE as a pause, FAILED as a failure, COMPLETE as success. Other statuses, or a missing
 * callback, forward nothing.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.extension;

import com.elriren.apollo.dolphin4tgpa.downloader.DownloadStatus;
import com.elriren.apollo.dolphin4tgpa.downloader.NotProguard;
import com.elriren.apollo.dolphin4tgpa.downloader.PauseReason;
import com.elriren.apollo.dolphin4tgpa.downloader.core.DownloadTask;
import com.elriren.apollo.dolphin4tgpa.downloader.core.IDownloadRunner;

/**
 * 自定义类型的下载任务，可以使用该类注册一个自定义的IDownloadRunner
 *
 */
@NotProguard
public abstract class CustomizedDownloadTask extends DownloadTask {
    private static final String TAG = "TKD_DOWN::CDownTask";
    /**
     * Created once in the constructor and returned by every getDownloadRunner call, so the
     * callback set on it is the one setDownloadStatus reads.
     */
    private final IDownloadRunner mRunner;

    public CustomizedDownloadTask(DownloadTask task) {
        super(task);
        mRunner = new CustomDownloadRunner();
    }

    /**
     * 设置下载状态，并将状态变化通知给IDownloadRunner的回调
     * @param downloadStatus 下载状态
     */
    @Override
    public void setDownloadStatus(DownloadStatus downloadStatus) {
        // The parent stores the status before any callback fires, so a callback that reads this
        // task sees the new status.
        super.setDownloadStatus(downloadStatus);
        // The cast holds because the constructor only ever assigns a CustomDownloadRunner.
        IDownloadRunner.Callback callback = ((CustomDownloadRunner) mRunner).getCallback();
        if (callback != null) {
            // DELETE is reported as a pause, carrying whatever pause reason was last set.
            if (downloadStatus == DownloadStatus.PAUSE
                    || downloadStatus == DownloadStatus.DELETE) {
                callback.onRunnerPause(mRunner, this, getPauseReason());
            } else if (downloadStatus == DownloadStatus.FAILED) {
                callback.onRunnerFailed(mRunner, this, getErrorDetail());
            } else if (downloadStatus == DownloadStatus.COMPLETE) {
                callback.onRunnerOk(mRunner, this);
            }
        }
    }

    /**
     * 返回一个自定义的IDownloadRunner
     * @return IDownloadRunner
     */
    @Override
    public IDownloadRunner getDownloadRunner() {
        return mRunner;
    }

    /**
     * 自定义实现该方法，用于自定义下载流程
     */
    public abstract void doRealStart();

    /**
     * 自定义实现该方法，用于完成任务的暂停操作
     *
     * @param pauseReason 暂停理由
     */
    public abstract void doRealPause(PauseReason pauseReason);

    /**
     * 自定义实现该方法，用于处理bind
     */
    protected void onBindToScheduler() {
    }

    /**
     * 自定义实现该方法，用于处理unbind
     */
    protected void unBindToScheduler() {
    }

    private class CustomDownloadRunner implements IDownloadRunner {
        private Callback mCallback;

        @Override
        public void start() {
            // Resets the reason so a reason left over from an earlier pause is not reported after
            // a restart.
            setPauseReason(PauseReason.NONE);
            doRealStart();
        }

        @Override
        public void pause(PauseReason reason) {
            setPauseReason(reason);
            doRealPause(reason);
        }

        @Override
        public void destroy() {
            // Once the callback is cleared, later status changes on the task are no longer
            // forwarded.
            mCallback = null;
            unBindToScheduler();
        }

        @Override
        public void setCallback(Callback callback) {
            // The bind hook runs on every call, including when one callback replaces another.
            mCallback = callback;
            onBindToScheduler();
        }

        @Override
        public DownloadTask getDownloadTask() {
            return CustomizedDownloadTask.this;
        }

        Callback getCallback() {
            return mCallback;
        }
    }
}
