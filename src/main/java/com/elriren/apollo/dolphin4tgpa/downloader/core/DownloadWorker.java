/*
 * Runs one download on its own thread: it builds a request from the task and config, follows
 * redirects, and writes 200, 201 or 206 response bodies into the writer at the slice offset. It
 * reports one DownloadResult through the result callback. A detect worker passes its first good
 * response to the detect callback, which returns the slice it then writes. Other workers with a
 * slice check the 206 Content-Range and Content-Length first. Exceptions become error codes, and
 * only listed codes lead to a sleep and another attempt. stopWorker and destroyWorker may run on
 * other threads: they set volatile flags, release the live connection and interrupt a sleeping
 * thread, so a stop ends as PAUSE and a destroy ends with no callback.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

import android.os.SystemClock;
import android.text.TextUtils;

import com.elriren.apollo.dolphin4tgpa.downloader.DetectResult;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadDebug;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadErrorDetail;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadStatus;
import com.elriren.apollo.dolphin4tgpa.downloader.PauseReason;
import com.elriren.apollo.dolphin4tgpa.downloader.cache.DownloadBuffer;
import com.elriren.apollo.dolphin4tgpa.downloader.cache.IDownloadCache;
import com.elriren.apollo.dolphin4tgpa.downloader.config.IDownloadConfig;
import com.elriren.apollo.dolphin4tgpa.downloader.network.IDownloadConnection;
import com.elriren.apollo.dolphin4tgpa.downloader.slice.DownloadSlice;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DLogger;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DownloadErrorUtils;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DownloadRunPath;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DownloadUtils;
import com.elriren.apollo.dolphin4tgpa.downloader.writer.IDownloadFileWriter;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class: DownloadWorker 下载任务单位线程
 */
public class DownloadWorker implements IDownloadWorker
{
    private static final String TAG = "TKD_DOWN::DownloadWorker";

    private static final boolean DEBUG = false;

    /**
     * 可重试错误码列表
     */
    private static final List<Integer> RETRY_ERR_CODE_LIST = new ArrayList<Integer>();

    /**
     * handleError answers these codes with retry(), and any other nonzero code from exp2ErrorCode
     * ends the worker through failed().
     */
    static
    {
        RETRY_ERR_CODE_LIST.add(-100100);
        RETRY_ERR_CODE_LIST.add(-100002);
        RETRY_ERR_CODE_LIST.add(-400002);
        RETRY_ERR_CODE_LIST.add(-400003);
        RETRY_ERR_CODE_LIST.add(-100500);
    }

    /**
     * WORKER ID生成器
     */
    private static final AtomicInteger sWorkerId = new AtomicInteger();

    /**
     * WORK本身生成的ID
     */
    private final int mWorkerId;

    /**
     * 所属任务ID
     */
    private final int mTaskId;

    /**
     * 下载分片
     */
    private DownloadSlice mDownloadSlice;

    /**
     * 文件写入器
     */
    private final IDownloadFileWriter mWriter;

    /**
     * 下载配置器
     */
    private final IDownloadConfig mDownloadConfig;

    /**
     * 下载连接
     */
    private IDownloadConnection mConnection;

    /**
     * 下载连接配置器
     */
    private IDownloadConnConfigurator mConnConfigurator;

    /**
     * 下载任务
     */
    private final DownloadTask mDownloadTask;

    /**
     * 当前运行线程
     */
    private Thread mCurThread;

    /**
     * 启动时间
     */
    private long mStartTime;

    /**
     * 下载URL
     */
    private String mDownloadUrl;

    /**
     * 限速
     */
    private long mLimitedSpeed;

    /**
     * 重定向次数
     */
    private int mRedirectTimes;

    /**
     * 是否是探测任务
     */
    private boolean mIsDetectWorker;

    /**
     * 任务探测回调
     */
    private IDownloadDetectCallback mDetectCallback;

    /**
     * 任务结果回调
     */
    private IDownloadResultCallback mResultCallback;

    /**
     * 任务进度回调
     */
    private IDownloadProgressCallback mProgressCallback;

    /**
     * 下载结果
     */
    private volatile DownloadResult mResult;

    /**
     * 中断原因
     */
    private volatile PauseReason mReason;

    /**
     * 是否已经进行过探测
     */
    private boolean mIsDetected;

    /**
     * 是否已经获取任务结果
     */
    private boolean mHasResult;

    /**
     * 是否被取消
     */
    private volatile boolean mIsCancel;

    /**
     * 是否被销毁
     */
    private volatile boolean mIsDestroyed;

    /**
     * 是否正在运行
     */
    private volatile boolean mIsRunning;

    /**
     * 是否正在休眠（重试或限速）
     */
    private volatile boolean mIsSleeping;

    /**
     * 任务运行轨迹
     */
    private final DownloadRunPath mRunPath = new DownloadRunPath();

    /**
     * Collects this worker's connect, write, sleep, read and total times, retry and redirect
     * counts, range and average speed; getSummary() builds from whatever has been recorded so far.
     */
    private final DownloadWorkerSummary.Builder mSummary = new DownloadWorkerSummary.Builder();

    /**
     * The slice may be null. A detect worker gets its slice later from the detect callback, and a
     * worker without one downloads the whole body from offset 0. The connection configurator
     * obtained here is kept for retry checks, timeouts and speed records.
     */
    protected DownloadWorker(String downloadUrl, DownloadTask task, IDownloadConfig downloadConfig,
                             IDownloadFileWriter writer, DownloadSlice slice, boolean isDetect, long limitedSpeed)
    {
        mDownloadUrl = downloadUrl;
        mTaskId = task.getTaskId();
        mIsDetectWorker = isDetect;
        mDownloadTask = task;
        mDownloadConfig = downloadConfig;
        mConnConfigurator = mDownloadConfig.createDownloadConnConfigurator();

        // The counter is static and shared by every worker, so the first worker gets id 1 and each
        // later one the next integer.
        mWorkerId = sWorkerId.incrementAndGet();
        mWriter = writer;
        mDownloadSlice = slice;
        mLimitedSpeed = limitedSpeed;

        DLogger.d(TAG, "DownloadWorker() called with: " +
                "TASK_ID=[" + mTaskId + "], " +
                "WORKER_ID=[" + mWorkerId + "], " +
                "slice=[" + slice + "], " +
                "isDetectWorker=[" + isDetect + "]");

        // Recording starts at construction, so the trace shows creation, run, stop and destroy
        // events in the order they happen.
        mRunPath.markStart();
        mRunPath.path(mWorkerId).now().path("-CW", false, slice, isDetect);
        mSummary.workerId(mWorkerId);
        // A detect worker may have no slice yet; handleResponse fills in its range once the detect
        // callback returns one.
        if (mDownloadSlice != null)
        {
            mSummary.rangeLeft(mDownloadSlice.getRangeLeft()).rangeRight(mDownloadSlice.getRangeRight());
        }
    }

    /**
     * Can be called from any thread while run() works. The reason is written before the volatile
     * mIsCancel, so a thread that sees the flag also sees the reason when cancel() builds the
     * PAUSE result.
     */
    @Override
    public void stopWorker(PauseReason reason)
    {
        DLogger.d(TAG, "stopWorker() TASK_ID=[" + mTaskId + "], WORKER_ID=[" + mWorkerId + "]");
        mReason = reason;
        mIsCancel = true;

        mRunPath.path("-SW", true, reason);

        // If run() has not started, the PAUSE result is built now; when run() does start, its loop
        // is skipped because mIsCancel is set, and it reports that result.
        if (!mIsRunning)
        {
            // 尚未运行，直接取消
            cancel();
        }

        // 把当前的网络访问停掉
        final IDownloadConnection connection = mConnection;
        // Releasing the in-flight connection stops the current request, and the error or early
        // return it causes is ignored because every handler checks mIsCancel first.
        if (connection != null)
        {
            connection.release();
        }
        // An interrupt is only sent while mIsSleeping is set, that is, during the retry back-off
        // or the speed-limit pause.
        if (mIsSleeping)
        {
            // 如果当前正在Sleep，则中断Sleep，结束Worker的运行
            final Thread curThread = mCurThread;
            if (curThread != null)
            {
                curThread.interrupt();
            }
        }
    }

    /**
     * Null until run() or stopWorker() records a result.
     */
    @Override
    public DownloadResult getResult()
    {
        return mResult;
    }

    @Override
    public void setDownloadDetectCallback(IDownloadDetectCallback callback)
    {
        mDetectCallback = callback;
    }

    @Override
    public void setDownloadResultCallback(IDownloadResultCallback callback)
    {
        mResultCallback = callback;
    }

    @Override
    public void setDownloadProgressCallback(IDownloadProgressCallback callback)
    {
        mProgressCallback = callback;
    }

    /**
     * Read by the body loop on every chunk, so a new value applies during a download; zero or less
     * turns the limit off.
     */
    @Override
    public void setDownloadLimitedSpeed(long limitedSpeed)
    {
        mLimitedSpeed = limitedSpeed;
    }

    @Override
    public int getWorkerId()
    {
        return mWorkerId;
    }

    /**
     * Callbacks are cleared first, and run() checks mIsDestroyed before reporting, so a destroyed
     * worker ends without delivering a result. Unlike stopWorker, no PAUSE result is built.
     */
    @Override
    public void destroyWorker()
    {
        DLogger.d(TAG, "[DESTROY_WORKER] TASK_ID=[" + mTaskId + "], WORKER_ID=[" + mWorkerId + "]");
        mRunPath.path("-DW", true);
        // 先把回调清除
        mResultCallback = null;
        mProgressCallback = null;
        mDetectCallback = null;

        destroy();
        // 把当前的网络访问停掉
        final IDownloadConnection connection = mConnection;
        if (connection != null)
        {
            connection.release();
        }
        if (mIsSleeping)
        {
            // 还在休眠中,触发线程
            final Thread curThread = mCurThread;
            if (curThread != null)
            {
                curThread.interrupt();
            }
        }
    }

    @Override
    public StringBuffer getWorkerRunPath()
    {
        return mRunPath.getRunPath();
    }

    @Override
    public DownloadWorkerSummary getSummary()
    {
        return mSummary.build();
    }

    private void destroy()
    {
        mIsDestroyed = true;
    }

    /**
     * Each pass of the outer loop is one request attempt. A pass ends with a redirect (loop again
     * with the new URL), a result from failed() or success() (mHasResult breaks out), a retryable
     * error after retry()'s sleep (loop again), a slice error (loop again unless the callback
     * stopped this worker), or a stop or destroy.
     */
    @Override
    public void run()
    {
        mCurThread = Thread.currentThread();
        mStartTime = SystemClock.elapsedRealtime();

        mRunPath.path("-RUN", true);

        DLogger.d(TAG, "[RUNNING] TASK_ID=[" + mTaskId + "], WORKER_ID=[" + mWorkerId + "], thread = [" + mCurThread.getName() + "], startTime =[" + mStartTime + "]");

        mIsRunning = true;

        while (!mIsCancel && !mIsDestroyed)
        {
            int errorCode = 0;

            // 处理重定向次数
            if (mRedirectTimes > mDownloadConfig.getMaxRedirectTimes())
            {
                // 重定向超过上限了，不再重试
                failed(-100700, null);
                break;
            }

            // 判断是否可以重试
            if (!mConnConfigurator.canRetry())
            {
                // 不可重试，则直接退出
                failed(-100004, null);
                break;
            }

            // 创建新的连接
            final IDownloadConnection connection = mDownloadConfig.newConnection();
            initConn(connection);
            // Stored before execute() so stopWorker or destroyWorker can release it while the
            // request is in progress.
            mConnection = connection;
            String errMsg = null;
            try
            {
                DLogger.d(TAG, "[ >>> REQ >>> ] TASK_ID=[" + mTaskId + "], WORKER_ID=[" + mWorkerId + "], url = [" + mDownloadUrl + "]");
                DLogger.d(TAG, "[ >>> REQ >>> ] TASK_ID=[" + mTaskId + "], WORKER_ID=[" + mWorkerId + "], headers=[" + connection.getRequestHeaders() + "]");
                DLogger.d(TAG, "[ >>> REQ >>> ] TASK_ID=[" + mTaskId + "], WORKER_ID=[" + mWorkerId + "], cookie=[" + connection.getCookie() + "]");

                mRunPath.path("-REQ", true, connection.getRequestHeaders(), "cookie=" + connection.getCookie());

                // Connect time measures execute() alone and is recorded only for requests that
                // return without a stop.
                long connBegin = SystemClock.elapsedRealtime();
                // 启动网络请求
                final IDownloadConnection.IResponse response = connection.execute();
                // Leaves the loop; the finally block still releases the connection, and a stop
                // is reported below as PAUSE.
                if (mIsCancel || mIsDestroyed)
                {
                    // 取消或者销毁
                    break;
                }
                final long connectTime = SystemClock.elapsedRealtime() - connBegin;
                mSummary.addConnectTime(connectTime);
                mConnConfigurator.recordConnectTime(connectTime);
                if (response != null)
                {
                    // 获取响应码
                    final int httpCode = response.getResponseCode();

                    mRunPath.path("-RSP", true, httpCode, response.getResponseHeaders());

                    DLogger.d(TAG, "[ <<< RSP <<< ] TASK_ID=[" + mTaskId + "], WORKER_ID=[" + mWorkerId + "], httpCode = [" + httpCode + "]");
                    DLogger.d(TAG, "[ <<< RSP <<< ] TASK_ID=[" + mTaskId + "], WORKER_ID=[" + mWorkerId + "], headers=[" + response.getResponseHeaders() + "]");


                    // The loop continues without reading the body. The finally block still
                    // releases this connection, and the error check after it is skipped.
                    if (DownloadUtils.isRedirect(httpCode))
                    {
                        mRedirectTimes++;
                        // 发生了重定向, 把Worker的URL变更为新的页面url
                        mDownloadUrl = response.getRedirectLocation();
                        mRunPath.path("-302", false, mDownloadUrl);
                        mSummary.redirectTimes(mRedirectTimes);
                        DLogger.d(TAG, "[REDIRECT] TASK_ID=[" + mTaskId + "], WORKER_ID=[" + mWorkerId + "], location = [" + mDownloadUrl + "]");
                        continue;
                    }

                    // 访问成功,写文件
                    // 206:断点续传
                    if (httpCode == HttpURLConnection.HTTP_OK ||
                            httpCode == HttpURLConnection.HTTP_CREATED ||
                            httpCode == HttpURLConnection.HTTP_PARTIAL)
                    {
                        // handleResponse either sets a result through success(), reports a slice
                        // error without a result, or throws; a throw lands in the catch below and
                        // becomes an error code.
                        handleResponse(httpCode, response);
                    }
                    else
                    {
                        // 不能识别的HTTP单独报错
                        failed(httpCode, null);
                    }
                }
                else
                {
                    // 收到的响应为空
                    failed(-100003, null);
                }
            }
            catch (Exception e)
            {
                // 这里的错误报错
                DLogger.e(TAG, "ERR [run]", e);
                // The exception becomes a code here, but retry or failure is decided only after
                // the finally block has released the connection, so retry()'s sleep never holds an
                // open connection.
                errorCode = DownloadErrorUtils.exp2ErrorCode(e);
                errMsg = DownloadErrorUtils.extraErrorMessage(e);
            }
            finally
            {
                connection.release();
            }

            if (errorCode != 0)
            {
                // 有错误的话，就处理
                handleError(errorCode, errMsg);
            }
            // Without a result, for example after a retry sleep or a slice error, the loop makes
            // another attempt.
            if (mHasResult)
            {
                break;
            }
        }

        // A stop at any point, even one that arrives after success() or failed() has run, replaces
        // the result with PAUSE and the stop reason.
        if (mIsCancel)
        {
            cancel();
        }

        // 未被销毁时回调结果
        if (!mIsDestroyed)
        {
            // When the worker is not destroyed, the loop can only have ended with a result or a
            // stop, so a result is set by the time it is passed here.
            resultCallback(mResult);
        }
    }

    /**
     * Setting mHasResult makes run() leave its loop after the current pass.
     */
    private void failed(int errorCode, String errorMessage)
    {
        mHasResult = true;
        mResult = new DownloadResult(DownloadStatus.FAILED, new DownloadErrorDetail(errorCode, errorMessage));
        mRunPath.path("-FAILED", true, errorCode, errorMessage);
        DLogger.d(TAG, "[FAILED] called with: TASK_ID=[" + mTaskId + "], WORKER_ID=[" + mWorkerId + "], result=[" + mResult + "]");
    }

    /**
     * Total time is measured from run()'s start, so it includes redirects, retry sleeps and
     * speed-limit pauses.
     */
    private void success()
    {
        mHasResult = true;
        mResult = new DownloadResult(DownloadStatus.COMPLETE);
        mRunPath.path("-SUCCESS", true);
        long usedTime = SystemClock.elapsedRealtime() - mStartTime;
        mSummary.totalTime(usedTime);
        DLogger.d(TAG, "[SUCCESS] called with: TASK_ID=[" + mTaskId + "], WORKER_ID=[" + mWorkerId + "], result=[" + mResult + "], usedTime=[" + usedTime + "]");
    }

    /**
     * Does not set mHasResult, because run() ends through the cancel flag instead. It may run on
     * the stopping thread and again on the worker thread; each call builds an equal PAUSE result.
     */
    private void cancel()
    {
        mResult = new DownloadResult(DownloadStatus.PAUSE, mReason);
        mRunPath.path("-CANCEL", true, mReason);
        DLogger.d(TAG, "[CANCEL] called with: TASK_ID=[" + mTaskId + "], WORKER_ID=[" + mWorkerId + "], result = [" + mResult + "]");
    }

    /**
     * The field is read once into a local, so a destroyWorker that clears it on another thread
     * cannot cause a null call between the check and the use.
     */
    private void resultCallback(DownloadResult result)
    {
        final IDownloadResultCallback resultCallback = mResultCallback;
        if (resultCallback != null && result != null)
        {
            resultCallback.onDownloadResult(mWorkerId, result);
        }
    }

    /**
     * Errors after a stop or destroy are dropped, so a connection released by stopWorker does not
     * turn a pause into a failure or a retry.
     */
    private void handleError(int errorCode, String message)
    {
        if (mIsCancel || mIsDestroyed)
        {
            // 取消或者销毁
            return;
        }

        DLogger.d(TAG, "[HDL_ERR] called with: TASK_ID=[" + mTaskId + "], WORKER_ID=[" + mWorkerId + "], err=[" + errorCode + "], msg=[" + message + "]");

        if (RETRY_ERR_CODE_LIST.contains(errorCode))
        {
            // 碰到能够进行重试的错误，就进行重试
            retry();
        }
        else
        {
            failed(errorCode, message);
        }
    }

    /**
     * Returning without a result lets run() make the next attempt after the sleep; returning after
     * failed() ends the worker.
     */
    private void retry()
    {
        // Worker是否被取消或者销毁
        if (mIsCancel || mIsDestroyed)
        {
            return;
        }

        // 判断是否不支持断点续传，不支持的话，直接退出
        if (mDownloadTask.getDetectResult() == DetectResult.NON_SUPPORT_RESUME)
        {
            failed(-400005, null);
            return;
        }

        // 判断是否可以重试
        if (!mConnConfigurator.canRetry())
        {
            // 不可重试，则直接退出
            failed(-100004, null);
            return;
        }

        // 需要等待重试的时间
        long sleepTime = mConnConfigurator.retryAndGetSleepTime();
        mRunPath.path("-RETRY", true, mRedirectTimes, sleepTime);

        DLogger.d(TAG, "[RETRY] TASK_ID=[" + mTaskId + "], WORKER_ID=[" + mWorkerId + "], retry=[" + mConnConfigurator.getCurrentRetryTime() + "], sleep=[" + sleepTime + "]");
        try
        {
            mIsSleeping = true;
            mSummary.addSleepTime(sleepTime).addRetryTimes();
            Thread.sleep(sleepTime);
        }
        catch (Exception e)
        {
            // 如果出现了异常，一般来说就是InterruptException
            // 捕获后，什么都不做，继续当前线程的工作
            e.printStackTrace();
        }
        finally
        {
            mIsSleeping = false;
        }
    }

    /**
     * Tells the result callback that the response does not match this slice, without setting a
     * result, so run() loops for another attempt unless the callback stops or destroys this
     * worker.
     */
    private void callbackSliceError(int code, String message)
    {
        mRunPath.path("-SLICE_ERR", true, code, message);
        final IDownloadResultCallback resultCallback = mResultCallback;
        if (resultCallback != null)
        {
            resultCallback.onTryDownloadSliceError(this,
                    new DownloadErrorDetail(code, message));
        }
    }

    /**
     * Checks the response against the worker's role, then copies the body into the writer chunk by
     * chunk, with slice tracking, progress callbacks and an optional speed limit, and calls
     * success() when the stream or slice is done.
     */
    private void handleResponse(int httpCode, IDownloadConnection.IResponse response) throws Exception
    {
        if (mIsCancel || mIsDestroyed)
        {
            // 取消或者销毁
            return;
        }

        final IDownloadDetectCallback detectCallback = mDetectCallback;
        // Only a detect worker's first good response goes to the detect callback. The returned
        // slice, possibly null, becomes this worker's range, and the same body is then written
        // from that slice's left edge.
        if (mIsDetectWorker && detectCallback != null && !mIsDetected)
        {
            mDownloadSlice = detectCallback.onDownloadDetectResult(this, response, mDownloadUrl);
            mIsDetected = true;
            mRunPath.path("-DO_SLICE", true, mDownloadSlice);

            if (mDownloadSlice != null)
            {
                mSummary.rangeLeft(mDownloadSlice.getRangeLeft()).rangeRight(mDownloadSlice.getRangeRight());
            }
        }
        else if (mDownloadSlice != null)
        {
            if (httpCode != HttpURLConnection.HTTP_PARTIAL)
            {
                // 不是断点续传
                callbackSliceError(-100005, "HttpStatus Code is NOT 206");
                return;
            }

            String contentRange = response.getResponseHeader("Content-Range");
            if (TextUtils.isEmpty(contentRange))
            {
                callbackSliceError(-100005, "No Content-Range Header");
                return;
            }

            // 判断返回的分片信息是否有效
            final String VALID_RANGE = "bytes " + mDownloadSlice.getRangeLeft() + "-" + mDownloadSlice.getRangeRight();
            if (!contentRange.toLowerCase().contains(VALID_RANGE))
            {
                callbackSliceError(-100005,
                        "Content-Range error:[" + contentRange +"], should:[" + VALID_RANGE + "]");
                return;
            }

            // The declared length must equal mDownloadSlice.getLength() exactly, or the response
            // is reported as a slice error and nothing is written.
            long contentLength = DownloadUtils.parseContentLength(response.getResponseHeader("Content-Length"));
            if (contentLength != mDownloadSlice.getLength())
            {
                callbackSliceError(-100005,
                        "Content-Length error:[" + contentLength + "], should:[" + mDownloadSlice.getLength() + "]");
                return;
            }
        }

        if (mIsCancel || mIsDestroyed)
        {
            // 取消或者销毁
            return;
        }

        mRunPath.path("-H_RSP", true);

        final IDownloadCache cache = mDownloadConfig.getDownloadCache();
        DLogger.d(TAG, "[WRITE] TASK_ID=[" + mTaskId + "], WORKER_ID=[" + mWorkerId + "], slice = [" + mDownloadSlice + "]");

        final boolean hasSlice = mDownloadSlice != null;
        // 当前写入文件的位置
        long readPos = hasSlice ? mDownloadSlice.getRangeLeft() : 0;
        try
        {
            final IDownloadWorker.IDownloadProgressCallback callback = mProgressCallback;
            // The buffer is reserved under this worker's id and handed back in the finally block,
            // whether the copy ends by success, stop or exception.
            final DownloadBuffer buffer = cache.requireBuffer(mWorkerId);
            // 在没有Slice的情况下，读取长度为-1
            long bytesToRead = hasSlice ? mDownloadSlice.getLength() : -1;
            long readTotal = 0;
            mRunPath.path("-WRITE", false);
            long readTime = SystemClock.elapsedRealtime();
            while (!mIsCancel && !mIsDestroyed)
            {
                int read = buffer.read(response.getInputStream(), bytesToRead);
                if (read == -1)
                {
                    // 读取完毕
                    break;
                }

                // A zero-byte read goes straight back to read again, with no write, sleep or
                // progress callback.
                if (read == 0)
                {
                    // 本次没有读到数据
                    continue;
                }

                if (mIsCancel || mIsDestroyed)
                {
                    // 取消或者销毁
                    break;
                }

                DownloadDebug.beginSection("write_bytes");
                // 启动写文件的时间
                long beginWrite = SystemClock.elapsedRealtime();
                // The write position is passed explicitly, and readPos and readTotal advance by
                // the bytes the writer reports as written.
                int wrote = mWriter.write(buffer.getBuffer(), readPos);
                mSummary.addWriteTime(SystemClock.elapsedRealtime() - beginWrite);
                DownloadDebug.endSection();
                readPos += wrote;
                readTotal += wrote;
                // 记录速度信息，配合对超时错误的处理
                mConnConfigurator.recordDownloading(wrote);

                if (hasSlice)
                {
                    // 存在分片的情况
                    // 增加写入文件的长度
                    mDownloadSlice.increase(wrote);

                    // 回调分片信息
                    if (callback != null)
                    {
                        callback.onDownloadSliceUpdate(mWorkerId, mDownloadSlice);
                    }

                    // 判断是否已经下载完本分片
                    if (mDownloadSlice.isSliceDone())
                    {
                        DLogger.d(TAG, "[SLICE_DONE] TASK_ID=[" + mTaskId + "], WORKER_ID=[" + mWorkerId + "], slice = [" + mDownloadSlice + "]");
                        if (callback != null)
                        {
                            callback.onDownloadProgressChanged(mWorkerId, wrote);
                        }
                        // 已经下载完本分片，跳出循环
                        mRunPath.path("-SLICE_DONE", true, mDownloadSlice);
                        break;
                    }
                    else
                    {
                        // 重新设置读取量
                        bytesToRead = mDownloadSlice.getLength();
                    }
                }

                // Pacing compares the whole bytes-per-second budget with the elapsed time since
                // the copy started, not each chunk alone.
                if (mLimitedSpeed > 0)
                {
                    // 中间是否需要限速
                    long factTime = SystemClock.elapsedRealtime() - readTime;
                    // 应该经过的时间(s) * 1000ms
                    long factSleepTime = (readTotal / mLimitedSpeed) * 1000 - factTime;
                    if (factSleepTime > 0)
                    {
                        mIsSleeping = true;
                        // An interrupted sleep throws into the catch below, which returns quietly
                        // after a stop and otherwise rethrows to run() as an error code.
                        Thread.sleep(factSleepTime);
                        mIsSleeping = false;
                    }
                }

                if (callback != null)
                {
                    // 下载量有所变化
                    callback.onDownloadProgressChanged(mWorkerId, wrote);
                }

                // Emptied after each chunk so the next read starts with an empty buffer.
                buffer.clear();
            }

            mRunPath.path("-TOTAL", true, readTotal);

            // A stop during the copy ends here without success(), and run() then builds the PAUSE
            // result.
            if (mIsCancel || mIsDestroyed)
            {
                // 取消或者销毁
                return;
            }

            readTime = SystemClock.elapsedRealtime() - readTime;

            mSummary.readTime(buffer.getTotalTime());
            if (readTime > 0)
            {
                // Speed is bytes per millisecond; for example, 2000000 bytes over 4000 ms gives
                // 500. The check above avoids dividing by zero for a copy that finishes within the
                // same millisecond.
                mSummary.avgSpeed(readTotal / readTime);
            }
            // 跳出循环，说明已经将文件下载完整了
            success();
        }
        catch (Exception e)
        {
            // Exceptions after a stop are swallowed, because releasing the connection is expected
            // to break the stream. Otherwise the exception goes to run(), which maps it to a code
            // that may trigger a retry.
            if (mIsCancel || mIsDestroyed)
            {
                // 取消或者销毁
                return;
            }
            else
            {
                DLogger.e(TAG, "ERR [handleResponse]", e);
                throw e;
            }
        }
        finally
        {
            // The buffer is returned and the writer flushed on every exit path, including early
            // returns after a stop.
            cache.remandBuffer(mWorkerId);
            mWriter.flush();
        }
    }

    /**
     * Called for every attempt, so each request is built from the current URL, slice and detect
     * state rather than the values at construction.
     */
    private void initConn(IDownloadConnection conn)
    {
        conn.setRequestUrl(mDownloadUrl);
        conn.setConnectTimeout(mConnConfigurator.getConnectTimeout());
        conn.setReadTimeout(mConnConfigurator.getReadTimeout());

        //referer
        final String referer = mDownloadTask.getReferer();
        if (!TextUtils.isEmpty(referer))
        {
            conn.setReferer(referer);
        }

        //cookie, "-1"表明没有Cookie
        final String cookie = mDownloadTask.getCookie();
        // A cookie of "-1" is treated the same as an empty one and no cookie is sent.
        if (!TextUtils.isEmpty(cookie) && !cookie.equals("-1"))
        {
            conn.setCookie(cookie);
        }

        // POST方式需要设置POST数据
        if (mDownloadTask.isPostMethod())
        {
            conn.setRequestMethod("POST");
            conn.setPostData(mDownloadTask.getPostData());
        }
        else
        {
            conn.setRequestMethod("GET");
        }

        // Common Headers
        initCommonHeaders(conn);

        // 请求头部
        if (mIsDetectWorker && !mIsDetected)
        {
            // 探测用的Worker，请求包里需要清除Range头部
            conn.removeHeader("Range");
        }
        else
        {
            // 有分片信息的话，头部加入分片信息
            if (mDownloadSlice != null)
            {
                // For a slice from 1024 to 2047 this sends "bytes=1024-2047".
                conn.addHeader("Range",
                        "bytes="
                                + mDownloadSlice.getRangeLeft() + "-" + mDownloadSlice.getRangeRight());
            }
        }

        // At stage 1 the task's host is sent as an explicit Host header; at any other stage a Host
        // header is removed.
        final boolean isResetHost = mDownloadTask.getStage() == 1;
        if (isResetHost)
        {
            String host = mDownloadTask.getHost();
            conn.addHeader("Host", host);
        }
        else
        {
            conn.removeHeader("Host");
        }
    }

    private void initCommonHeaders(IDownloadConnection conn)
    {
    }
}
