/*
 * Runs one download task by coordinating a set of workers that share a single file writer, a slice
 * store and this runner as their callback. The constructor reuses saved slices only when the
 * temporary file already holds data, binds the writer, and calls init(false), which only registers
 * workers; start() then submits every registered worker to the executor. A detect worker's
 * response creates the slices and spawns one worker per extra slice. Each finishing worker leaves
 * mWorkerList, and the last one's arrival reduces all results to one status. Failures may restart
 * the run through HttpDNS or a retry URL. mWorkerList and mResultList are each guarded by locking
 * on themselves.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.elriren.apollo.dolphin4tgpa.downloader.DetectResult;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadErrorDetail;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadStatus;
import com.elriren.apollo.dolphin4tgpa.downloader.PauseReason;
import com.elriren.apollo.dolphin4tgpa.downloader.config.IDownloadConfig;
import com.elriren.apollo.dolphin4tgpa.downloader.db.IDownloadDBStore;
import com.elriren.apollo.dolphin4tgpa.downloader.dns.IDnsManager;
import com.elriren.apollo.dolphin4tgpa.downloader.network.IDownloadConnection;
import com.elriren.apollo.dolphin4tgpa.downloader.network.NetworkType;
import com.elriren.apollo.dolphin4tgpa.downloader.slice.DownloadSlice;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DLogger;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DownloadSpeedCalculator;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DownloadUtils;
import com.elriren.apollo.dolphin4tgpa.downloader.writer.DownloadSyncFileWriter;
import com.elriren.apollo.dolphin4tgpa.downloader.writer.IDownloadFileWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <p>
 * 下载Runnable
 * </p>
 */
public class DownloadRunner implements IDownloadRunner,
        IDownloadWorker.IDownloadDetectCallback,
        IDownloadWorker.IDownloadProgressCallback,
        IDownloadWorker.IDownloadResultCallback {

    /**
     * Log tag used for every DLogger call in this runner.
     */
    private static final String TAG = "TKD_DOWN::"
            + DownloadRunner.class.getSimpleName();

    // 仅在开启DEBUG时，输出实时的文件存储信息
    private static final boolean DEBUG = false;

    // 开启流量控制
    private static final boolean ENABLE_FC_CONTROL = true;

    /**
     * Minimum gap in milliseconds, measured with elapsedRealtime, between two PROGRESS dispatches
     * in onDownloadProgressChanged.
     */
    private static final long MIN_UPDATE_INTERVAL = 300;

    /**
     * Action that doBatchWorker applies to each registered worker while holding the mWorkerList
     * lock.
     */
    private interface DownloadWorkerRunnable {
        void run(IDownloadWorker worker);
    }

    @NonNull
    private final DownloadTask mDownloadTask;
    /**
     * Task id cached once; it keys the slice store, the file writer and all log lines.
     */
    private final int mTaskId;
    @NonNull
    private final IDownloadCallbackDispatcher mCallbackDispatcher;
    @NonNull
    private final IDownloadConfig mDownloadConfig;
    /**
     * One writer shared by every worker of this runner; workers write into the temporary file,
     * which is renamed to the final path only on COMPLETE.
     */
    @NonNull
    private final IDownloadFileWriter mFileWriter;
    /**
     * Receives terminal events only; destroy() sets it to null, while mCallbackDispatcher keeps
     * receiving status changes.
     */
    @Nullable
    private IDownloadRunner.Callback mCallback;

    /**
     * Slices of the current run, filled from the constructor's saved list or from detection; its
     * size divides the speed limit among workers and decides which init branch runs.
     */
    private final List<DownloadSlice> mSliceList = new ArrayList<>();
    /**
     * Workers of the current run keyed by worker id; a worker absent from here has its later
     * result or error ignored, so removing an entry is how a worker is retired.
     */
    private final SparseArray<IDownloadWorker> mWorkerList = new SparseArray<>();
    /**
     * Running byte total for the task, seeded from the task's downloaded size at the end of init
     * and raised by every progress event.
     */
    private AtomicLong mWriteBytes = new AtomicLong();

    /**
     * Text trace of worker run paths and retry decisions, copied to the task's run path when
     * FAILED or COMPLETE is dispatched.
     */
    private final StringBuffer mRunPathBuilder = new StringBuffer();

    @NonNull
    private IDownloadDBStore mDownloadDBStore;

    /**
     * Construction time in elapsedRealtime, used by doRunnerSummary to compute cost time and
     * average speed.
     */
    private long mStartTime = 0L;

    /**
     * Saved slices are adopted only when the temporary file exists and is non-empty; otherwise the
     * stored slices are cleared, so init falls back to detection. A writer that cannot be bound is
     * reported as FAILED with code -300000 before the exception is rethrown.
     */
    DownloadRunner(@NonNull DownloadTask downloadTask,
                   @NonNull List<DownloadSlice> list,
                   @NonNull IDownloadConfig downloadConfig,
                   @NonNull IDownloadDBStore dbStore) throws DownloadException {
        mDownloadTask = downloadTask;
        mTaskId = downloadTask.getTaskId();
        mDownloadConfig = downloadConfig;
        mCallbackDispatcher = mDownloadConfig.getCallbackDispatcher();
        mFileWriter = new DownloadSyncFileWriter(mTaskId);

        mDownloadDBStore = dbStore;

        DLogger.d(TAG, "create DownloadRunner sliceList=[" + list + "], " + downloadTask);
        if (list != null && !list.isEmpty()) {
            final boolean checkWriteFile = checkDownloadWriteFile(downloadTask);
            DLogger.d(TAG, "create DownloadRunner checkWriteFile=[" + checkWriteFile + "], " + downloadTask);
            if (checkWriteFile) {
                mSliceList.addAll(list);
            } else {
                mDownloadDBStore.clearSlice(mTaskId);
            }
        }
        try {
            doEnsureFileWriter();
        } catch (DownloadException ex) {
            // Reporting first lets the dispatcher record FAILED on the task even though the caller
            // then receives the exception instead of a runner.
            handleRunnerError(-300000, ex.getMessage());
            throw ex;
        }

        mRunnerSummary.task(mDownloadTask);
        mStartTime = SystemClock.elapsedRealtime();
        mRunPathBuilder.setLength(0);

        // false only registers workers; start() is what submits them to the executor.
        init(false);
    }

    @Override
    public void start() {
        DLogger.d(TAG, "start() called TASK_ID=[" + mTaskId + "]");
        // Clears any pause reason left from an earlier pause before START is dispatched.
        mDownloadTask.setPauseReason(PauseReason.NONE);

        // 派发开始事件
        dispatchStatus(DownloadStatus.START, null);

        // 执行任务的下载
        final IDownloadExecutor executor = mDownloadConfig.getDownloadExecutor();
        // With no executor, START is still dispatched but no worker runs.
        if (executor != null) {
            doBatchWorker(new DownloadWorkerRunnable() {
                @Override
                public void run(IDownloadWorker worker) {
                    executor.execute(worker);
                }
            });
        }
    }

    @Override
    public void pause(final PauseReason reason) {
        DLogger.d(TAG, "pause() called TASK_ID=[" + mTaskId + "], pauseReason=[" + reason + "]");
        // Workers stay registered while stopping, so the results they report afterwards still pass
        // the membership check in onDownloadResult.
        doBatchWorker(new DownloadWorkerRunnable() {
            @Override
            public void run(IDownloadWorker worker) {
                worker.stopWorker(reason);
            }
        });
    }

    @Override
    public void destroy() {
        DLogger.d(TAG, "destroy() called TASK_ID=[" + mTaskId + "]");
        // Clearing the callback before destroying workers keeps results raised during teardown
        // from reaching the owner through mCallback.
        mCallback = null;

        doBatchWorker(new DownloadWorkerRunnable() {
            @Override
            public void run(IDownloadWorker worker) {
                worker.destroyWorker();
            }
        });
        // The writer is closed only after every worker was told to stop writing.
        ensureFileWriterClose();
    }

    @Override
    public void setCallback(@Nullable IDownloadRunner.Callback callback) {
        this.mCallback = callback;
    }

    @NonNull
    @Override
    public DownloadTask getDownloadTask() {
        return mDownloadTask;
    }

    /**
     * 探测结果
     *
     * @param worker      探测的工作Worker
     * @param response    Http响应
     * @param downloadUrl 探测下载的Url
     */
    @WorkerThread
    @Nullable
    @Override
    public DownloadSlice onDownloadDetectResult(IDownloadWorker worker,
                                                IDownloadConnection.IResponse response,
                                                String downloadUrl) {
        // Returns the first slice for the detecting worker to continue with, and starts workers
        // for the other slices; returns null when no slices were made or the task was failed here.
        DLogger.d(TAG,
                "onDownloadDetectResult() called with: worker=[" + worker.getWorkerId() + "], TASK_ID=[" + mTaskId + "], downloadUrl=[" + downloadUrl + "]");
        // 未获取到结果，不支持分片下载
        if (null == response) {
            return null;
        }
        long contentLength = DownloadUtils.parseContentLength(response.getResponseHeader("Content-Length"));
        final String contentEncoding = response.getResponseHeader("Content-Encoding");
        // With gzip or deflate the header counts encoded bytes, not file bytes, so the length is
        // treated as unknown and the download becomes non-resumable.
        if (!TextUtils.isEmpty(contentEncoding)) {
            String raw = contentEncoding.toLowerCase();
            if (raw.contains("gzip") || raw.contains("deflate")) {
                contentLength = -1;
            }
        }
        // 若任务带有预期文件大小，校验其是否与Content-Length等同，若不等同，视为被劫持，执行下载失败流程。
        long needFileSize = mDownloadTask.getFileSize();
        DLogger.d(TAG, "onDownloadDetectResult" +
                " CHECK_ANTI_HIJACK with: worker=[" + worker.getWorkerId() +
                "], TASK_ID=[" + mTaskId +
                "], downloadUrl=[" + downloadUrl +
                "], retSize=[" + contentLength +
                "], antiSize=[" + needFileSize +
                "]");
        // Example: expected size 1000 and header 1200 give FAILED -400004 after the worker is
        // retired; the check is skipped when the length is unknown or no expected size is set.
        if ((contentLength != -1) && needFileSize > 0 && (needFileSize != contentLength)) {
            removeAndDestroyWorker(worker);
            handleRunnerError(-400004, "ANTI_HIJACK need=[" + needFileSize + "],act=[" + contentLength + "]");
            return null;
        }

        // 1. 设置文件名（首次设置）与尺寸，同时启动并行Worker
        if (TextUtils.isEmpty(mDownloadTask.getFileName())) {
            final String contentDisposition = response
                    .getResponseHeader("Content-Disposition");
            String mime = DownloadUtils.parseMimeType(response
                    .getResponseHeader("Content-Type"));
            String guessName = DownloadUtils.guessFileName(downloadUrl,
                    contentDisposition, mime);
            // 安全保护
            guessName = DownloadUtils.fixSafeFileName(guessName);
            mDownloadTask.setFileName(guessName);

            // 更新FileWriter的文件
            try {
                doEnsureFileWriter();
            } catch (Exception e) {
                removeAndDestroyWorker(worker);
                handleRunnerError(-300000, e.getMessage());
                return null;
            }
        }

        final String eTag = response.getResponseHeader("ETag");
        if (!TextUtils.isEmpty(eTag)) {
            mDownloadTask.setEtag(eTag);
        }

        // 不支持分片下载
        if (contentLength == -1) {
            mDownloadTask.setDetectResult(DetectResult.NON_SUPPORT_RESUME);
        } else {
            mDownloadTask.setRemoteFileSize(contentLength);
            mDownloadTask.setDetectResult(DetectResult.SUPPORT_RESUME);
            // 2. 同时生成并保存分组信息
            List<DownloadSlice> sliceList = mDownloadDBStore.slice(mTaskId,
                    0, contentLength, mDownloadConfig.isSingleSlice());
            // 保存切片异常则当做探测失败处理
            if (sliceList.size() < 1) {
                return null;
            }

            if (!TextUtils.isEmpty(downloadUrl)) {
                mDownloadTask.setRealUrl(downloadUrl);
            }
            // All slices go into mSliceList before calculateUnitLimitedSpeed runs, so the limit is
            // shared by all of them; example: limit 900 over 3 slices gives 300 each.
            mSliceList.addAll(sliceList);
            mDownloadDBStore.saveDownloadSlice(mTaskId, sliceList);

            // Note: 直接返回第一个分组，供Detect完成派发Change使用
            DownloadSlice ret = sliceList.remove(0);

            // 更新Worker的限速信息
            worker.setDownloadLimitedSpeed(calculateUnitLimitedSpeed());

            // 启动并行下载Workers
            if (!sliceList.isEmpty()) {
                // Started at once, because start() has already submitted the detect worker by the
                // time it reports.
                initWorkerList(sliceList, true);
            }

            return ret;
        }
        return null;
    }

    /**
     * Removing before destroying means any result or error the worker still reports fails the
     * membership check and is ignored.
     */
    private void removeAndDestroyWorker(IDownloadWorker worker) {
        synchronized (mWorkerList) {
            mWorkerList.remove(worker.getWorkerId());
        }
        worker.destroyWorker();
    }

    /**
     * 切片发生错误，修复处理
     */
    @WorkerThread
    @Override
    public synchronized void onTryDownloadSliceError(IDownloadWorker worker, DownloadErrorDetail ex) {
        DLogger.w(TAG, "[SLICE_ERROR] " + ex
                + " TASK_ID=[" + mTaskId
                + "], WORKER_ID=[" + worker.getWorkerId() + "]");

        // Note: worker可能多次处理异常，但最多只处理一次
        synchronized (mWorkerList) {
            // Absent id means clearAllWorkers or an earlier error already retired this worker, so
            // its error is not handled a second time.
            if (mWorkerList.indexOfKey(worker.getWorkerId()) == -1) {
                DLogger.w(TAG, "[SLICE_ERROR_IGNORE] " + ex
                        + " TASK_ID=[" + mTaskId
                        + "], WORKER_ID=[" + worker.getWorkerId() + "]");
                return;
            }
        }
        clearAllWorkers();
        resetDownloadResult();
        mDownloadDBStore.clearSlice(mTaskId);
        mDownloadTask.setDetectResult(DetectResult.NON_SUPPORT_RESUME);
        init(true);
    }


    @WorkerThread
    @Override
    public synchronized void onDownloadProgressChanged(int workerId, long byteCount) {
        // Despite its name, downloadTime is the new total byte count, mirrored into the task.
        long downloadTime = mWriteBytes.addAndGet(byteCount);
        mDownloadTask.setDownloadedSize(downloadTime);
        mSpeedCalculator.downloading(byteCount);

        // 限制汇报间隔
        long upTime = SystemClock.elapsedRealtime();
        // mPreProgressUpTime starts at 0, so the first event always dispatches; after that, events
        // 200 ms and 350 ms after the last dispatch give only one PROGRESS, at 350.
        if (upTime - mPreProgressUpTime > MIN_UPDATE_INTERVAL) {
            dispatchStatus(DownloadStatus.PROGRESS, null);
            mDownloadTask.setSpeed(mSpeedCalculator.getSpeed());
            mPreProgressUpTime = upTime;
        }
    }

    private long mPreProgressUpTime;

    @WorkerThread
    @Override
    public synchronized void onDownloadSliceUpdate(int workerId, DownloadSlice slice) {
        // Persists slice progress so a later runner can resume from the stored slices.
        mDownloadDBStore.updateSlice(mTaskId, slice);
    }

    @WorkerThread
    @Override
    public synchronized void onDownloadResult(int workerId, DownloadResult result) {
        DLogger.d(TAG, "onDownloadResult() called with: TASK_ID=[" + mTaskId
                + "], WORKER_ID=[" + workerId
                + "], result=[" + result
                + "], size=[" + mWriteBytes.get() + "]");

        // A worker no longer registered belongs to a run that was already ended or restarted
        // (destroyed before its result came in), so its result is ignored.
        synchronized (mWorkerList) {
            // A worker missing from the map belongs to a run that was already ended or restarted,
            // so its result is dropped before it can be counted.
            if (mWorkerList.get(workerId) == null) {
                return;
            }
        }
        // A null result is not stored, but its worker is still retired; if every result is null,
        // calFinalResult receives an empty list and returns FAILED -400001.
        if (result != null) {
            synchronized (mResultList) {
                mResultList.add(result);
            }
        }

        // 1、移除该Worker并判断是否已全部完成
        synchronized (mWorkerList) {
            IDownloadWorker worker = mWorkerList.get(workerId);
            if (worker != null) {
                worker.destroyWorker();
                mRunPathBuilder
                        .append("[")
                        .append(worker.getWorkerRunPath())
                        .append("]")
                        .append("\n");
                mWorkerList.remove(workerId);
                mRunnerSummary.addDownloadWorkerSummary(worker.getSummary());
            }
            // 如果仍有Worker未完成，直接返回
            if (mWorkerList.size() != 0) {
                return;
            }
        }

        // 2. 所有Worker结束，生成DownloadResult，同时重置
        ensureFileWriterClose();
        List<DownloadResult> clone;
        synchronized (mResultList) {
            clone = new ArrayList<>(mResultList);
        }
        // The copy lets the reduction run without holding the result lock.
        DownloadResult checkedResult = calFinalResult(clone);
        DownloadStatus status = checkedResult.status;
        if (status == DownloadStatus.COMPLETE) {
            // Used when renameFile returns false without throwing.
            DownloadErrorDetail ex = new DownloadErrorDetail(-300001, "default");
            boolean rename = false;

            try {
                rename = mFileWriter.renameFile(mDownloadTask.getFullFilePath());
            } catch (DownloadException e) {
                // Fallback: rename失败时检查目标文件，若文件已存在且大小一致则视为成功.
                File maybeSuccess = new File(mDownloadTask.getFullFilePath());
                // Example: rename throws, but the target is a file whose length equals the
                // downloaded size, so the download counts as complete.
                if (maybeSuccess.exists()
                        && maybeSuccess.isFile()
                        && maybeSuccess.length() == mDownloadTask.getDownloadedSize()) {
                    rename = true;
                } else {
                    DLogger.e(TAG, "Err rename error:", e);
                    ex = new DownloadErrorDetail(e.getErrorCode(), e.getMessage());
                }
            }

            if (rename) {
                mDownloadTask.setDoneTime(System.currentTimeMillis());
                dispatchStatus(DownloadStatus.COMPLETE, null);
                doRunnerSummary();
            } else {
                dispatchStatus(DownloadStatus.FAILED, new DownloadResult(DownloadStatus.FAILED, ex));
            }
        } else if (status == DownloadStatus.PAUSE) {
            dispatchStatus(DownloadStatus.PAUSE, checkedResult);
        } else if (status == DownloadStatus.FAILED) {
            // Note: 判断网络类型，考虑由于错误是否是由网络引起的，主动设置为PAUSE
            final NetworkType networkType = mDownloadConfig.getNetworkPolicy().getNetworkType();
            // A failure while offline, or after the network type changed since init, is reported
            // as PAUSE with NO_NETWORK and skips the HttpDNS and retry-URL paths.
            if (networkType == NetworkType.NO_NETWORK || mCurNetworkType != networkType) {
                dispatchStatus(DownloadStatus.PAUSE,
                        new DownloadResult(DownloadStatus.PAUSE, PauseReason.NO_NETWORK));
            } else {
                handleDownloadError(checkedResult);
            }
        }
        // Results are cleared so a restarted or resumed run starts counting from an empty list.
        resetDownloadResult();
    }

    /**
     * 初始化 DownloadRunner
     * 首次添加探测Worker，存在缓存时直接设置RESUME的
     */
    private void init(boolean runNow) {
        final DetectResult detectResult = mDownloadTask.getDetectResult();

        final DownloadTask task = mDownloadTask;
        // Recorded so onDownloadResult can tell whether a failure followed a network change.
        mCurNetworkType = mDownloadConfig.getNetworkPolicy().getNetworkType();

        if (detectResult == DetectResult.NONE || mSliceList.isEmpty()) {
            DLogger.d(TAG, "init Detect worker TASK_ID=[" + mTaskId + "]");
            mSliceList.clear();
            // 重置状态
            task.setDownloadedSize(0);
            // A detect result with no slices is stale, so both the result and the stored slices
            // are reset before detecting again.
            if (detectResult != DetectResult.NONE) {
                task.setDetectResult(DetectResult.NONE);
                mDownloadDBStore.clearSlice(mTaskId);
            }
            // Detect worker: no slice, detect flag true and no speed limit; its response arrives
            // in onDownloadDetectResult.
            final IDownloadWorker detectWorker = new DownloadWorker(
                    task.getRealUrl(),
                    task,
                    mDownloadConfig,
                    mFileWriter,
                    null,
                    true,
                    0);
            bindCallback(detectWorker);
            synchronized (mWorkerList) {
                mWorkerList.put(detectWorker.getWorkerId(), detectWorker);
            }
            if (runNow) {
                mDownloadConfig.getDownloadExecutor().execute(detectWorker);
            }
        } else if (detectResult == DetectResult.NON_SUPPORT_RESUME) {
            task.setDownloadedSize(0);
            // Downloads the whole file from byte zero in one stream, since ranges are not used.
            IDownloadWorker simpleWorker = new DownloadWorker(
                    task.getRealUrl(),
                    task,
                    mDownloadConfig,
                    mFileWriter,
                    null,
                    false,
                    0);
            bindCallback(simpleWorker);
            synchronized (mWorkerList) {
                mWorkerList.put(simpleWorker.getWorkerId(), simpleWorker);
            }
            if (runNow) {
                mDownloadConfig.getDownloadExecutor().execute(simpleWorker);
            }
        } else {
            initWorkerList(mSliceList, runNow);
        }
        // In the slice branch the task keeps its stored downloaded size; in the other two branches
        // it was just reset to 0.
        mWriteBytes.set(task.getDownloadedSize());
    }

    /**
     * Creates one worker per slice, each limited to its share of the configured speed, which is
     * computed from mSliceList's size.
     */
    private void initWorkerList(List<DownloadSlice> sliceList, boolean startNow) {
        DLogger.d(TAG, "initWorkerList() called with: sliceList=[" + sliceList
                + "], startNow=[" + startNow
                + "], TASK_ID=[" + mTaskId + "]");
        for (DownloadSlice slice : sliceList) {
            final IDownloadWorker worker = new DownloadWorker(
                    mDownloadTask.getRealUrl(),
                    mDownloadTask,
                    mDownloadConfig,
                    mFileWriter,
                    slice,
                    false,
                    calculateUnitLimitedSpeed());
            bindCallback(worker);
            synchronized (mWorkerList) {
                mWorkerList.put(worker.getWorkerId(), worker);
            }
            if (startNow) {
                mDownloadConfig.getDownloadExecutor().execute(worker);
            }
        }
    }

    /**
     * Tells whether the temporary file already holds data, creating the folder as a side effect;
     * an empty folder path or an exception gives false.
     */
    private boolean checkDownloadWriteFile(@NonNull DownloadTask task) {
        final String fileName = task.getTempFileName();
        final String filePath = task.getFolderPath();
        if (!TextUtils.isEmpty(filePath)) {
            File saveDir = new File(filePath);
            saveDir.mkdirs();
            final File downloadedFile = new File(saveDir, fileName);
            try {
                return downloadedFile.exists() && (downloadedFile.length() > 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Points the shared writer at folder/tempFileName; with an empty folder path nothing is bound.
     * Called again whenever the temporary name may have changed or a restart is prepared.
     */
    private void doEnsureFileWriter() throws DownloadException {
        final String fileName = mDownloadTask.getTempFileName();
        final String filePath = mDownloadTask.getFolderPath();
        if (!TextUtils.isEmpty(filePath)) {
            File saveDir = new File(filePath);
            saveDir.mkdirs();
            final File downloadedFile = new File(saveDir, fileName);
            try {
                mFileWriter.setWriteFile(downloadedFile);
            } catch (DownloadException ex) {
                DLogger.e(TAG, "ERR [ensureFileWriter] taskId=[" + mTaskId + "]", ex);
                throw ex;
            }
        }
    }

    /**
     * The runner receives all three kinds of worker callbacks.
     */
    private void bindCallback(@NonNull IDownloadWorker worker) {
        worker.setDownloadDetectCallback(this);
        worker.setDownloadProgressCallback(this);
        worker.setDownloadResultCallback(this);
    }

    /**
     * Wraps a code and message into a FAILED result and sends it through handleDownloadError, so
     * -300000 skips retries while other codes such as -400004 go to tryUseRetryUrl.
     */
    private void handleRunnerError(final int errCode, final String msg) {
        DLogger.w(TAG, "handleRunnerError with: errCode=[" + errCode
                + "], msg=[" + msg + "], TASK_ID=[" + mTaskId + "]");
        final DownloadErrorDetail detail = new DownloadErrorDetail(errCode, msg);
        handleDownloadError(new DownloadResult(DownloadStatus.FAILED, detail));
    }

    /**
     * Holds the mWorkerList lock for the whole iteration, so registration and removal by other
     * threads wait until every worker was visited.
     */
    private void doBatchWorker(@NonNull DownloadWorkerRunnable runnable) {
        synchronized (mWorkerList) {
            final int size = mWorkerList.size();
            if (runnable != null && size > 0) {
                for (int i = 0; i < size; i++) {
                    final IDownloadWorker worker = mWorkerList.valueAt(i);
                    if (worker != null) {
                        runnable.run(worker);
                    }
                }
            }
        }
    }

    /**
     * Per-worker limit: example, limit 1000 over 4 slices gives 250; 0 means no limit.
     */
    private long calculateUnitLimitedSpeed() {
        if (ENABLE_FC_CONTROL) {
            return mDownloadConfig.getLimitedSpeed() > 0 ?
                    mDownloadConfig.getLimitedSpeed() / mSliceList.size() : 0;
        }
        return 0;
    }

    /**
     * Summary fed with the task at construction and each retired worker's summary, dumped only on
     * COMPLETE.
     */
    private final DownloadRunnerSummary.Builder
            mRunnerSummary = new DownloadRunnerSummary.Builder();

    /**
     * 命令集合
     * MC: Message Reduce
     * 1 -> Success
     * 10 -> Cancel
     * 100 -> Failed
     */
    private static final int SUCCESS_MC = 1;
    /**
     * Weights chosen so counts of each kind sit in separate decimal places of the sum, read back
     * by division in calFinalResult.
     */
    private static final int CANCEL_MC = 10;
    private static final int FAILED_MC = 100;
    private static final int UNKNOWN_MC = 1000;


    /**
     * Sums one weight per result and reads the sum back by digit. Example: three COMPLETE give
     * mc=3 and the last result; two COMPLETE and one PAUSE give mc=12 and the PAUSE result; one
     * FAILED and two COMPLETE give mc=102, keeping the last FAILED result. An empty list gives
     * FAILED -400001.
     */
    private DownloadResult calFinalResult(List<DownloadResult> list) {
        if (list.isEmpty()) {
            return new DownloadResult(DownloadStatus.FAILED,
                    new DownloadErrorDetail(
                            -400001,
                            "Download Result List is NUll"));
        }
        int count = list.size();
        int mc = 0;
        DownloadResult checkedResult = null;
        DownloadResult cancelResult = null;
        for (DownloadResult result : list) {
            if (result.status == DownloadStatus.COMPLETE) {
                mc = mc + SUCCESS_MC;
            } else if (result.status == DownloadStatus.PAUSE) {
                mc = mc + CANCEL_MC;
                cancelResult = result;
            } else if (result.status == DownloadStatus.FAILED) {
                mc = mc + FAILED_MC;
                checkedResult = result;
            } else {
                mc = mc + UNKNOWN_MC;
            }
        }
        // Any unknown status makes mc at least 1000, turning the whole run into FAILED -400001.
        final int complex = mc / UNKNOWN_MC;
        if (complex >= SUCCESS_MC) {
            checkedResult = new DownloadResult(DownloadStatus.FAILED,
                    new DownloadErrorDetail(-400001, "Unknown Worker Result"));
        } else {
            // Below 100, no FAILED result was counted; in that case the result is the last one if
            // all completed, else the last PAUSE.
            final int cancel = mc / FAILED_MC;
            if (cancel < SUCCESS_MC) {
                final int success = count * SUCCESS_MC;
                if (mc == success) {
                    checkedResult = list.get(count - 1);
                } else {
                    checkedResult = cancelResult;
                }
            }
        }

        // Any path that left no result ends as FAILED -400001 carrying mc and the count.
        if (checkedResult == null) {
            checkedResult = new DownloadResult(DownloadStatus.FAILED,
                    new DownloadErrorDetail(-400001, "MC cal value:" + mc + ", size:" + count));
        }

        return checkedResult;
    }

    /**
     * Average speed divides bytes by milliseconds first, then scales to per second; example:
     * 5,000,000 bytes in 2000 ms gives 2500 * 1000 = 2,500,000.
     */
    private void doRunnerSummary() {
        final long costTime = SystemClock.elapsedRealtime() - mStartTime;
        mRunnerSummary.costTime(costTime);
        if (costTime > 0) {
            mRunnerSummary.avgSpeed(mDownloadTask.getDownloadedSize() / costTime * 1000);
        }
        mRunnerSummary.build().dumpSummary();
    }

    /**
     * execute the url
     *
     * @return true if success
     */
    private boolean tryUseRetryUrl() {
        mRunPathBuilder.append("\n[DO-URL-RETRY] before_stage=[")
                .append(mDownloadTask.getStage())
                .append("], size=[")
                .append(mDownloadTask.getDownloadedSize())
                .append("]");
        if (mDownloadTask.getStage() == 2) {
            return false;
        }

        final String retry = mDownloadTask.getRetryUrl();
        if (TextUtils.isEmpty(retry)
                || mDownloadTask.getDownloadedSize() != 0) {
            mRunPathBuilder.append("-failed" + '\n');
            return false;
        }
        mRunPathBuilder.append("-url[").append(retry).append("]");
        if (TextUtils.isEmpty(retry)
                || retry.equals(mDownloadTask.getRealUrl())
                || retry.equals(mDownloadTask.getUrl())) {
            // 避免死循环
            mRunPathBuilder.append("-failed" + '\n');
            return false;
        }

        mRunPathBuilder.append("-retry_check");
        try {
            doEnsureFileWriter();
        } catch (DownloadException e) {
            mRunPathBuilder.append("-ex[").append(e.getMessage()).append("]");
            return false;
        }

        mDownloadTask.setRealUrl(retry);
        mDownloadDBStore.clearSlice(mTaskId);
        mDownloadTask.setDetectResult(DetectResult.NONE);
        mDownloadTask.setStage(2);
        DLogger.d(TAG, "[RETRY_URL]"
                + " TASK_ID=[" + mTaskId + "]"
                + ", url=[" + retry + "]");
        mRunPathBuilder.append("-ok" + '\n');
        init(true);
        return true;
    }

    /**
     * Codes -100300 and -100400 try HttpDNS, -300000 tries nothing, every other code tries the
     * retry URL. When no restart happened, the stage is reset to 0 and FAILED is dispatched; a
     * null result or error goes straight to FAILED.
     */
    private void handleDownloadError(final DownloadResult checkedResult) {
        boolean needInterrupt = false;
        if (checkedResult != null) {
            final DownloadErrorDetail ex = checkedResult.error;
            if (ex != null) {
                switch (ex.errCode) {
                    case -100300:
                    case -100400:
                        needInterrupt = tryUseHttpDNS();
                        break;
                    case -300000:
                        break;
                    default:
                        needInterrupt = tryUseRetryUrl();
                        break;
                }
            }
        }
        if (!needInterrupt) {
            // 重置链接走势
            if (mDownloadTask.getStage() != 0) {
                resetStage();
            }
            // 其他异常，交由上层控制
            dispatchStatus(DownloadStatus.FAILED, checkedResult);
        }
    }

    /**
     * Rebinds the writer, then drops downloaded size, ETag and stored slices, returns to the
     * original URL and re-detects through init(true); false if the writer cannot be bound.
     */
    private boolean handleETagChanged() {
        DLogger.d(TAG, "[ETAG_CHANGE] TASK_ID=[" + mTaskId + "]");
        // 更新文件名
        try {
            doEnsureFileWriter();
        } catch (DownloadException e) {
            mRunPathBuilder.append("-etag_ex[").append(e.getMessage()).append("]");
            return false;
        }

        mDownloadTask.setDownloadedSize(0L);
        mDownloadTask.setEtag("");
        mDownloadDBStore.clearSlice(mTaskId);
        mDownloadTask.setRealUrl(mDownloadTask.getUrl());
        mDownloadTask.setDetectResult(DetectResult.NONE);
        init(true);
        return true;
    }

    /**
     * Stage 0 is the plain state; tryUseHttpDNS sets 1 and tryUseRetryUrl sets 2.
     */
    private void resetStage() {
        mDownloadTask.setHost("");
        mDownloadTask.setRealUrl(mDownloadTask.getUrl());
        mDownloadTask.setStage(0);
        DLogger.d(TAG, "resetStage TASK_ID=[" + mTaskId + "]");
    }

    /**
     * @return true if success
     * 主动使用HttpDNS进行重试
     */
    private boolean tryUseHttpDNS() {
        DLogger.d(TAG, "tryUseHttpDNS TASK_ID=[" + mTaskId + "]");
        boolean usingHttpDns = mDownloadTask.getStage() == 1;
        mRunPathBuilder
                .append("\n")
                .append("[DO-USE-HTTP-DNS] ")
                .append("usingHttpDns:[")
                .append(usingHttpDns)
                .append("],before_stage:[")
                .append(mDownloadTask.getStage())
                .append("]");

        if (usingHttpDns) {
            return false;
        }
        String oldUrl = mDownloadTask.getRealUrl();
        mRunPathBuilder
                .append(",rUrl:[")
                .append(oldUrl)
                .append("]");

        if (TextUtils.isEmpty(oldUrl)) {
            return false;
        }
        String host = DownloadUtils.getHost(oldUrl);
        mRunPathBuilder
                .append(",host:[")
                .append(host)
                .append("]");

        if (TextUtils.isEmpty(host)) {
            return false;
        }
        IDnsManager dnsManager = mDownloadConfig.getDnsManager();
        if (dnsManager == null) {
            return false;
        }
        String ip = dnsManager.queryDns(host);
        mRunPathBuilder
                .append(",dns_query:[")
                .append(ip)
                .append("]");
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        String finalUrl = DownloadUtils.replaceHost(oldUrl, ip);
        mRunPathBuilder
                .append(",newUrl:[")
                .append(finalUrl)
                .append("]");

        if (TextUtils.isEmpty(finalUrl)) {
            return false;
        }
        // 更新文件名
        try {
            doEnsureFileWriter();
        } catch (DownloadException e) {
            mRunPathBuilder.append("-ex[").append(e.getMessage()).append("]");
            return false;
        }

        mDownloadTask.setHost(host);
        mDownloadTask.setRealUrl(finalUrl);
        mDownloadTask.setStage(1);
        mDownloadDBStore.clearSlice(mTaskId);
        mDownloadTask.setDownloadedSize(0L);
        mDownloadTask.setDetectResult(DetectResult.NONE);
        DLogger.d(TAG, "[HTTP_DNS]"
                + " TASK_ID=[" + mTaskId + "]"
                + ", host=[" + host + "]"
                + ", ip=[" + ip + "]"
                + ", finalUrl=[" + finalUrl + "]");
        mRunPathBuilder
                .append(",after_stage:[")
                .append(mDownloadTask.getStage())
                .append("]" + '\n');
        init(true);
        return true;
    }


    /**
     * Close errors are only printed, so destroy and completion still go on.
     */
    private void ensureFileWriterClose() {
        try {
            if (mFileWriter != null) {
                mFileWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Note: 分发状态事件到外层调用者，同时根据状态做一些runner维护工作.
    // Fixme: 线程争用
    private void dispatchStatus(final DownloadStatus status, final DownloadResult result) {
        // Note: 主动Stop或Destroy时清空Callback前的残留事件
        if (mCallback != null) {
            if (status == DownloadStatus.COMPLETE) {
                mCallback.onRunnerOk(this, mDownloadTask);
            } else if (status == DownloadStatus.PAUSE) {
                // A PAUSE dispatched without a result reports a null reason.
                final PauseReason pauseReason = result == null ? null : result.cancelReason;
                mCallback.onRunnerPause(this, mDownloadTask, pauseReason);
            } else if (status == DownloadStatus.FAILED) {
                mCallback.onRunnerFailed(this, mDownloadTask, result == null ? null : result.error);
            }
        }

        if (status == DownloadStatus.COMPLETE
                || status == DownloadStatus.PAUSE
                || status == DownloadStatus.FAILED) {
            mSpeedCalculator.reset();
            if (status == DownloadStatus.FAILED
                    || status == DownloadStatus.COMPLETE) {
                mRunPathBuilder.append("stage=[")
                        .append(mDownloadTask.getStage())
                        .append("]");
                mDownloadTask.setRunPath(mRunPathBuilder.toString());
            }
        }

        if (status == DownloadStatus.FAILED) {
            mDownloadTask.setErrorDetail(result != null ? result.error : null);
        }
        mDownloadTask.setDownloadStatus(status);
        if (result != null && status == DownloadStatus.PAUSE) {
            mDownloadTask.setPauseReason(result.cancelReason);
        }
        // The dispatcher is called even after destroy() cleared mCallback.
        mCallbackDispatcher.dispatchStatusChange(status, mDownloadTask);
    }

    /**
     * Destroys every worker, then empties the map so their late results and errors are ignored,
     * and drops collected results.
     */
    private void clearAllWorkers() {
        doBatchWorker(new DownloadWorkerRunnable() {
            @Override
            public void run(IDownloadWorker worker) {
                worker.destroyWorker();
            }
        });
        synchronized (mWorkerList) {
            mWorkerList.clear();
        }
        synchronized (mResultList) {
            mResultList.clear();
        }
    }

    /**
     * Results of retired workers of the current run, guarded by locking on the list itself.
     */
    private final List<DownloadResult> mResultList = new ArrayList<>();

    private void resetDownloadResult() {
        synchronized (mResultList) {
            mResultList.clear();
        }
    }

    /**
     * Network type taken when init last ran, compared with the current one when a run ends FAILED.
     */
    private NetworkType mCurNetworkType;

    /**
     * Fed each progress chunk, read at throttled PROGRESS dispatches, and reset on every terminal
     * status.
     */
    private final DownloadSpeedCalculator mSpeedCalculator = new DownloadSpeedCalculator();
}
