package com.tencent.up.nb.update.download;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.up.nb.common.TLog;
import com.tencent.up.nb.update.download.data.DownloadInfo;
import com.tencent.up.nb.update.download.storage.DownloadFileManager;
import com.tencent.up.nb.update.download.task.DownloadTask;
import com.tencent.up.nb.update.download.util.GlobalUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the NB package downloads, one DownloadTask each on its own worker threads, and tells the
 * listeners of their states and progress. A download that failed or was paused resumes where it
 * stopped when it is started again.
 */
public class DownloadManager {
    public static final int START_OK = 0;
    public static final int START_BAD_REQUEST = 1;
    public static final int START_NOT_INIT = 2;

    private static final String TAG = "DownloadManager";
    private static final DownloadManager sInstance = new DownloadManager();
    private final Map<String, DownloadInfo> mInfos = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<IDownloadManagerListener> mListeners = new CopyOnWriteArrayList<>();
    private ExecutorService mExecutor;

    public static DownloadManager getInstance() {
        return sInstance;
    }

    public synchronized boolean isInit() {
        return mExecutor != null;
    }

    public synchronized void init(Context context) {
        GlobalUtil.getInstance().setContext(context);
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(2, runnable -> {
                Thread thread = new Thread(runnable, "NBDownload");
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    public DownloadInfo queryDownloadInfo(String url) {
        return url == null ? null : mInfos.get(url);
    }

    /**
     * Starts (or resumes) downloading url into fileName: START_OK when it runs or already ran,
     * DownloadInfo.STATUS_SUCCEED when the file is already downloaded, else an error.
     */
    public synchronized int startDownload(String url, int priority, String contentType, String fileName, Map<String, String> headers) {
        if (!DownloadHelper.isValidURL(url) || TextUtils.isEmpty(fileName)) {
            return START_BAD_REQUEST;
        }
        if (mExecutor == null) {
            return START_NOT_INIT;
        }
        DownloadInfo info = mInfos.get(url);
        if (info != null && info.mTaskIsRunning) {
            return START_OK;
        }
        if (info != null && info.mStatus == DownloadInfo.STATUS_SUCCEED) {
            if (new File(DownloadFileManager.getSaveFilePath(info.mFileName)).exists()) {
                return DownloadInfo.STATUS_SUCCEED;
            }
            info = null;
        }
        if (info == null) {
            info = new DownloadInfo(url, priority, contentType, fileName, headers);
            new DownloadFileManager(info.mTempFileName, info.mFileName).deleteTempFile();
            mInfos.put(url, info);
        }
        info.mRequestURL = info.mURL;
        info.mRetryCnt = 0;
        info.mRedirectCnt = 0;
        info.mTaskIsRunning = true;
        final DownloadTask task = new DownloadTask(info);
        task.resetStopTaskFlag();
        TLog.d(TAG, "start " + url + " from byte " + info.mReceivedBytes);
        mExecutor.execute(() -> task.exec("NBDownload-" + task.getTaskId()));
        return START_OK;
    }

    public void addDownloadListener(IDownloadManagerListener listener) {
        if (listener != null) {
            mListeners.addIfAbsent(listener);
        }
    }

    public void onStateChanged(DownloadInfo info) {
        for (IDownloadManagerListener listener : mListeners) {
            listener.onDownloadStateChanged(info.mURL, info.mStatus, info.mDownloadFailedErrCode, "");
        }
    }

    public void onProgressChanged(DownloadInfo info) {
        for (IDownloadManagerListener listener : mListeners) {
            listener.onDownloadProgressChanged(info.mURL, info.mReceivedBytes, info.mTotalBytes);
        }
    }
}
