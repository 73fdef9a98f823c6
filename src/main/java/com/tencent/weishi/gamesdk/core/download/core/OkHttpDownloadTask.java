/*
 * Downloads one URL to localFilePath with OkHttp on a worker thread, retrying, resuming, pausing
 * and cancelling. execute first skips the network when the local file or its ".temp" sibling
 * already matches fileMD5. Otherwise executeSync runs the prepared Call, and readDataFromNet
 * writes the body into the temp file, starting at the Content-Range offset for a 206 reply. The
 * file is then copied and checked by MD5, or by size when there is no MD5. The worker checks pause
 * and cancel once per 4 KB buffer. pauseLock lets pause and resume coordinate with the worker, and
 * finishedLock lets reset block until execute has ended. start creates the Call, and reset clears
 * it so the task can run again.
 */
package com.tencent.weishi.gamesdk.core.download.core;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.weishi.gamesdk.core.download.exception.CancelledException;
import com.tencent.weishi.gamesdk.core.download.exception.CopyFileException;
import com.tencent.weishi.gamesdk.core.download.exception.IllegalTaskStateException;
import com.tencent.weishi.gamesdk.core.download.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpDownloadTask extends BaseDownloadTask {

    private static final String TAG = "OkHttpDownloadTask";

    private volatile Call call;

    private OkHttpClient okHttpClient;

    private volatile Thread taskThread;

    private AtomicBoolean paused = new AtomicBoolean(false);

    private AtomicBoolean finished = new AtomicBoolean(false);

    private final ReentrantLock pauseLock = new ReentrantLock();

    private final Condition pauseCondition = pauseLock.newCondition();

    private final ReentrantLock finishedLock = new ReentrantLock();

    private final Condition finishedCondition = finishedLock.newCondition();


    public OkHttpDownloadTask() {
        this(null);
    }


    public OkHttpDownloadTask(DownloadClient downloadClient) {
        super(downloadClient);
    }


    @Override
    public void execute() {

        // Kept so cancel can interrupt this thread while it waits in pauseImpl or during the retry
        // wait.
        taskThread = Thread.currentThread();
        File localFile = null;
        int currentRetryCount = 0;
        while (true) {
            boolean reSchedule = false;
            try {
                localFile = FileUtils.generateFile(localFilePath);
                //判读文件是否存在,且md5校验通过
                if (localFile.length() > 0 && !TextUtils.isEmpty(fileMD5) && FileUtils.getFileMD5(localFile).equalsIgnoreCase(fileMD5)) {
                    Log.d(TAG, "local file had existed,do not download again");
                    notifySuccess(localFile);
                    break;
                }
                File tempFileFrom = FileUtils.generateFile(localFilePath + ".temp");
                // A temp file that already matches fileMD5 is passed to copyFile and reported as
                // success without downloading again.
                if (tempFileFrom.length() > 0 && !TextUtils.isEmpty(fileMD5) && FileUtils.getFileMD5(tempFileFrom).equalsIgnoreCase(fileMD5)) {
                    FileUtils.copyFile(localFile, tempFileFrom);
                    notifySuccess(localFile);
                    break;
                }
                executeSync(localFile, tempFileFrom);
                break;
            } catch (CancelledException e) {
                notifyCancelled();
                break;
            } catch (CopyFileException e) {
                if (localFile != null) {
                    localFile.delete();
                }
                notifyFailure(e);
                break;
            } catch (IOException e) {
                if (currentRetryCount < maxRetryCount && allowRetry(e)) {
                    currentRetryCount++;
                    reSchedule = true;
                    call = newCall();
                    notifyRetryed(currentRetryCount, retryInterval);
                    // The wait uses this object's monitor and is only a timed pause. An interrupt
                    // is logged, and the loop still runs the next attempt.
                    synchronized (this) {
                        try {
                            if (retryInterval > 0) {
                                wait(retryInterval);
                            }
                        } catch (InterruptedException e2) {
                            Log.w(TAG, e2.toString());
                        }
                    }
                }
                if (!reSchedule) {
                    notifyFailure(e);
                }
            } finally {
                // leaving the loop here also discards any unexpected error when no retry is scheduled
                if (!reSchedule) {
                    break;
                }
            }
        }
        // Signals any thread blocked in waitForFinished, on every exit path from the loop.
        finished(true);
    }


    private void executeSync(File localFile, File tempFrom) throws IOException {
        // Reads the field once so a concurrent reset that nulls it cannot change the Call
        // mid-attempt. A null Call becomes an IOException and goes through the retry logic.
        Call call = this.call;
        if (call == null) {
            throw new IOException("task is reset");
        }

        Response response = call.execute();
        if (!response.isSuccessful()) {
            response.close();
            // A 416 reply means the requested range cannot be served from the temp file, so the
            // temp file is deleted and a retry downloads from the start.
            if (response.code() == 416) {
                tempFrom.delete();
            }
            throw new IOException(response.toString());
        }

        // A false result means nothing was streamed: readDataFromNet has already reported success
        // or returned after an interrupt, so the copy and check are skipped.
        if (readDataFromNet(response, localFile, tempFrom)) {
            FileUtils.copyFile(localFile, tempFrom);
            //校验文件完整性
            if (TextUtils.isEmpty(fileMD5) ? localFile.length() == fileTotalSize : FileUtils.getFileMD5(localFile).equalsIgnoreCase(fileMD5)) {
                notifySuccess(localFile);
            } else {
                // A failed integrity check deletes both files and reports failure directly rather
                // than throwing, so it is not retried.
                localFile.delete();
                tempFrom.delete();
                notifyFailure(new IOException("文件完整性校验失败"));
            }
        }
    }


    @Override
    public synchronized void start() {

        // A non-null call marks the task as started until reset clears it.
        if (call != null) {
            throw new IllegalTaskStateException("task is started");
        }


        try {
            call = newCall();
            notifyStarted();
            super.start();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
            notifyFailure(e);
        }


    }


    @Override
    public void reset() {
        // Refuses while running, or while paused but neither cancelled nor finished, because the
        // worker may still be blocked in pauseImpl.
        if (isStarted() || (isPaused() && !isCancelled() && !isFinished())) {
            throw new IllegalTaskStateException("task is started,can not reset");
        }
        //确保任务已经结束
        waitForFinished();
        paused.set(false);
        finished.set(false);
        call = null;
        taskThread = null;
    }


    @Override
    public synchronized boolean isStarted() {
        // Running means a Call exists and the task is not paused, cancelled or finished.
        return call != null && !isPaused() && !isCancelled() && !isFinished();
    }


    @Override
    public synchronized void cancel() {
        if (call != null) {
            // When the dispatcher's remove returns true, cancellation and finished are reported
            // here instead of by execute. In every case the Call is cancelled and the worker is
            // interrupted, to wake it from a blocking read or wait.
            if (downloadClient.getDownloadDispatcher().remove(this)) {
                notifyCancelled();
                finished(true);
            }
            call.cancel();
            if (taskThread != null) {
                taskThread.interrupt();
            }
        }
    }


    @Override
    public synchronized boolean isCancelled() {
        // Read from the current Call, so after reset, or before start, this is false.
        return call != null ? call.isCanceled() : false;
    }


    /**
     * Returns at once if the task was never started or has already finished. An interrupt ends the
     * wait early, after logging.
     */
    private void waitForFinished() {
        if (call == null) {
            return;
        }
        if (isFinished()) {
            return;
        }
        ReentrantLock finishedLock = this.finishedLock;
        Condition finishedCondition = this.finishedCondition;
        finishedLock.lock();
        try {
            while (!finished.get()) {
                finishedCondition.await();
            }
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            finishedLock.unlock();
        }
    }


    /**
     * The flag is set under the same lock waitForFinished awaits on, so the signal cannot slip in
     * between its check and its await.
     */
    private void finished(boolean finished) {
        ReentrantLock lock = finishedLock;
        Condition condition = finishedCondition;
        lock.lock();
        try {
            this.finished.set(finished);
            if (finished) {
                condition.signal();
            }
        } finally {
            lock.unlock();
        }
    }


    @Override
    public void pause() {
        synchronized (this) {
            if (call == null) {
                return;
            }
            if (call.isCanceled()) {
                return;
            }
            if (isFinished()) {
                return;
            }
        }
        // Only sets the flag. The worker blocks at its next buffer in pauseImpl.
        paused.set(true);
    }


    @Override
    public boolean isPaused() {
        return paused.get();
    }


    @Override
    public void resume() {
        // Clears the flag and signals under pauseLock, which pauseImpl holds while it awaits.
        ReentrantLock lock = pauseLock;
        Condition condition = pauseCondition;
        lock.lock();
        try {
            if (paused.get()) {
                paused.set(false);
                condition.signal();
            }
        } finally {
            lock.unlock();
        }
    }


    private Call newCall() {
        if (TextUtils.isEmpty(downloadUrl)) {
            throw new IllegalArgumentException("downloadUrl is empty!!!");
        }
        if (TextUtils.isEmpty(localFilePath)) {
            throw new IllegalArgumentException("localFilePath is empty!!!");
        }
        HttpUrl httpUrl = HttpUrl.parse(downloadUrl);
        if (httpUrl == null) {
            throw new IllegalArgumentException("downloadUrl is illegal:" + downloadUrl);
        }
        // If the temp file cannot be created, the error is logged and the request carries a null
        // tag.
        File tempFile = null;
        try {
            tempFile = FileUtils.generateFile(localFilePath + ".temp");
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }

        Request request = new Request.Builder()
                .url(httpUrl)
                .tag(tempFile)
                .build();

        // The client is fetched once, with a 5-second timeout set on the shared HttpStack, and
        // reused for later Calls such as retries.
        if (okHttpClient == null) {
            HttpStack httpStack = downloadClient.getHttpStack();
            httpStack.setTimeout(5, TimeUnit.SECONDS);
            okHttpClient = (OkHttpClient) httpStack.getClient();
        }

        return okHttpClient.newCall(request);
    }


    @Override
    public boolean isFinished() {
        return finished.get();
    }


    private boolean readDataFromNet(Response response, File localFile, File tempFrom) throws IOException {
        byte[] bytes = new byte[1024 * 4];
        RandomAccessFile randomAccessFile = null;
        InputStream inputStream = null;
        float chunkPercent = 0f;
        long chunkSize = 0;
        boolean streamed = false;
        try {
            randomAccessFile = new RandomAccessFile(tempFrom, "rw");
            final int code = response.code();
            // Starts as the body length, which OkHttp reports as -1 when unknown.
            fileTotalSize = response.body().contentLength();
            // For a 206 reply with "Content-Range: bytes 1000-1999/5000", writing resumes at
            // offset 1000 and the total becomes 5000. Without a usable header, the start falls
            // back to the temp file's length, and the total to body length plus that start.
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                long readStart = getStartFromContentRange(response, randomAccessFile.length());
                randomAccessFile.seek(readStart);
                readStart = randomAccessFile.getFilePointer();

                long contentLength = response.body().contentLength();
                fileTotalSize = getTotalFromContentRange(response, contentLength + readStart);
            } else {
                // Any other reply rewrites the temp file from the beginning.
                randomAccessFile.seek(0);
            }

            // Streams when an MD5 will be checked or the local file's size differs from the total.
            // Otherwise the local file is taken as complete.
            if (!TextUtils.isEmpty(fileMD5) || localFile.length() != fileTotalSize) { // 充值下载时要判断本地文件与需要下载文件的大小
                inputStream = response.body().byteStream();
                // Progress counts bytes already in the temp file, so a resumed download reports
                // from its offset.
                fileReadSize.set(randomAccessFile.getFilePointer());
                streamed = true;
                int length;
                while ((length = inputStream.read(bytes)) != -1) {
                    checkCancelled("task is canceled");
                    pauseImpl();
                    randomAccessFile.write(bytes, 0, length);
                    fileReadSize.getAndAdd(length);
                    chunkSize += length;
                    if (fileTotalSize != 0) {
                        chunkPercent += (float) length / fileTotalSize;
                    }
                    // Reports about every 1% or at the end: for a 10,000,000 byte file, 25 reads
                    // of 4,096 bytes reach 0.01024, so chunkSize is 102,400 at each report.
                    if (chunkPercent >= 0.01f || fileReadSize.get() >= fileTotalSize) {
                        notifyProgressUpdated(fileTotalSize, fileReadSize.get(), chunkSize);
                        chunkPercent = 0;
                        chunkSize = 0;
                    }
                }
            } else {
                notifySuccess(localFile);
            }
        } catch (InterruptedException e) {
            Log.e(TAG, e.toString());
            checkCancelled(e.toString());
        } catch (IOException e) {
            // An IOException caused by cancel is reported as a cancellation instead of going
            // through retry.
            checkCancelled(e.toString());
            throw e;
        } finally {
            response.close();
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    Log.w(TAG, Log.getStackTraceString(e));
                }
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.w(TAG, Log.getStackTraceString(e));
            }
        }

        return streamed;
    }


    private void checkCancelled(String name) throws CancelledException {
        if (isCancelled()) {
            throw new CancelledException(name);
        }
    }


    /**
     * Uses lockInterruptibly and await so cancel's interrupt ends the wait. The loop re-checks the
     * flag after each wakeup, reporting paused before each wait and resumed after it.
     */
    private void pauseImpl() throws InterruptedException {
        ReentrantLock lock = pauseLock;
        Condition condition = pauseCondition;
        lock.lockInterruptibly();
        try {
            while (paused.get()) {
                notifyPaused();
                condition.await();
                notifyResumed();
            }
        } finally {
            lock.unlock();
        }
    }


    private long getTotalFromContentRange(Response response, long defaultValue) {
        long readStart = parseStartFromContentRange(response);
        long readTotal = parseTotalFromContentRange(response);
        // A negative total, as from a failed parse, or a total below the start falls back to
        // defaultValue.
        if (readTotal < readStart || readTotal < 0) {
            readTotal = defaultValue;
        }
        return readTotal;
    }


    private long getStartFromContentRange(Response response, long defaultValue) {
        long readStart = parseStartFromContentRange(response);
        if (readStart < 0) {
            readStart = defaultValue;
        }
        return readStart;
    }


    private long parseStartFromContentRange(Response response) {
        long start = -1;
        try {
            String contentRange = response.header("Content-Range");
            // Skips the six characters "bytes " and reads up to the first "-". A missing header or
            // a bad number gives -1.
            String range = contentRange.substring(6, contentRange.indexOf("-"));
            start = Long.parseLong(range);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return start;
    }


    private long parseTotalFromContentRange(Response response) {
        long total = -1;
        try {
            String contentRange = response.header("Content-Range");
            // Reads after the last "/". An unknown total such as "*" fails to parse and gives -1.
            String range = contentRange.substring(contentRange.lastIndexOf("/") + 1, contentRange.length());
            total = Long.parseLong(range);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return total;
    }


}
