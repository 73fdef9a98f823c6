/*
 * Exposes the downloader API by checking a caller's request, then handing the real work to a
 * scheduler that owns task state. The constructor builds a config, a task converter, a database
 * store and a scheduler, and all later calls go through these four shared objects. Start, pause
 * and delete do their lookups inside runnables passed to runInSchedulerLooper, so their return
 * values only reflect input checks. Queries and listener changes instead call the store or
 * callback dispatcher directly on the caller's thread.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

import android.content.Context;
import android.text.TextUtils;

import com.elriren.apollo.dolphin4tgpa.downloader.DownloadInfo;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadListener;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadStatus;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadTaskInfo;
import com.elriren.apollo.dolphin4tgpa.downloader.IRunnerWatcherForTest;
import com.elriren.apollo.dolphin4tgpa.downloader.ITkdDownloader;
import com.elriren.apollo.dolphin4tgpa.downloader.OnlyForTest;
import com.elriren.apollo.dolphin4tgpa.downloader.PauseReason;
import com.elriren.apollo.dolphin4tgpa.downloader.TkdDownloaderConfig;
import com.elriren.apollo.dolphin4tgpa.downloader.config.IDownloadConfig;
import com.elriren.apollo.dolphin4tgpa.downloader.db.DownloadDBStore;
import com.elriren.apollo.dolphin4tgpa.downloader.db.IDownloadDBStore;
import com.elriren.apollo.dolphin4tgpa.downloader.network.NetworkType;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DLogger;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager implements ITkdDownloader {
    private static final String TAG = "TKD_DOWN::Manager";

    private final IDownloadConfig mDownloadConfig;
    private final IDownloadScheduler mDownloadScheduler;
    private final IDownloadDBStore mDownloadDBStore;
    private final IDownloadTaskConverter mTaskConverter;

    /**
     * new instance with {@link Context} and {@link TkdDownloaderConfig}.
     *
     * @param context       Context
     * @param configuration TkdDownloaderConfig
     */
    public DownloadManager(Context context, TkdDownloaderConfig configuration) {
        // The order matters: the converter must exist before the store, which receives it, and the
        // scheduler is built last because it needs both the config and the store.
        mDownloadConfig = new DefaultDownloadConfig(context, configuration);
        mTaskConverter = new DownloadTaskConverter();
        mDownloadDBStore = DownloadDBStore.initAndGetInstance(context, mTaskConverter, new ExtensionDownloadTaskConverter());
        mDownloadScheduler = new DownloadScheduler(mDownloadConfig, mDownloadDBStore);
    }

    /**
     * Returns 0 once the url passes verify and the start is handed to the scheduler; a negative
     * code means nothing was queued.
     */
    @Override
    public int startDownload(String url) {
        DLogger.d(TAG, "START_DOWNLOAD called with: url = [" + url + "]");

        int code = verify(url);
        if (code != 0) {
            return code;
        }

        // A bare url is wrapped in a default DownloadInfo so both startDownload overloads share
        // one start path.
        doStartDownload(new DownloadInfo.Builder(url).build());
        return 0;
    }

    @Override
    public int startDownload(final DownloadInfo info) {
        DLogger.d(TAG, "START_DOWNLOAD called with: downloadInfo = [" + info + "]");

        // A null info is checked here, before verify, because reading info.url would throw; it
        // gets its own code, -10026.
        if (info == null) {
            DLogger.e(TAG, "START_DOWNLOAD ERR code=[-10026]");
            return -10026;
        }

        int code = verify(info.url);
        if (code != 0) {
            return code;
        }


        doStartDownload(info);
        return 0;
    }

    @Override
    public void pauseDownload(final String url) {
        DLogger.d(TAG, "PAUSE_DOWNLOAD called with: url = [" + url + "]");
        if (!TextUtils.isEmpty(url)) {
            mDownloadScheduler.runInSchedulerLooper(new Runnable() {
                @Override
                public void run() {
                    // The task is looked up inside the runnable, not before posting, so it
                    // reflects the store's state when the runnable runs.
                    DownloadTask download_task = mDownloadDBStore.queryDownload(url);

                    if (download_task != null) {
                        DLogger.d(TAG, "PAUSE_DOWNLOAD find_task = [" + download_task + "]");

                        // Pauses from this entry point are always tagged PauseReason.MANUAL.
                        mDownloadScheduler.pauseDownloadTask(download_task, PauseReason.MANUAL);
                    } else {
                        DLogger.w(TAG, "PAUSE_DOWNLOAD NO_TASK url= [" + url + "]");
                    }
                }
            });
        }
    }

    @Override
    public void deleteDownload(final String url) {
        DLogger.d(TAG, "DELETE_DOWNLOAD called with: url = [" + url + "]");

        if (!TextUtils.isEmpty(url)) {
            mDownloadScheduler.runInSchedulerLooper(new Runnable() {
                @Override
                public void run() {
                    DownloadTask download_task = mDownloadDBStore.queryDownload(url);

                    if (download_task != null) {
                        DLogger.d(TAG, "DELETE_DOWNLOAD find_task = [" + download_task + "]");
                        mDownloadScheduler.removeDownloadTask(download_task);
                    } else {
                        DLogger.w(TAG, "DELETE_DOWNLOAD NO_TASK url= [" + url + "]");
                    }
                }
            });
        }
    }

    @Override
    public DownloadTaskInfo getDownload(String url) {
        DownloadTask task = mDownloadDBStore.queryDownload(url);
        return (task != null ? mTaskConverter.task2Info(task) : null);
    }

    @Override
    public List<DownloadTaskInfo> getAllDownloadList() {
        List<DownloadTaskInfo> taskList = new ArrayList<>();
        List<DownloadTask> downloadTaskList = mDownloadDBStore.queryDownloadList();
        if (downloadTaskList != null) {
            for (DownloadTask task : downloadTaskList) {
                taskList.add(mTaskConverter.task2Info(task));
            }
        }
        return taskList;
    }

    @Override
    public void addDownloadListener(DownloadListener listener) {
        DLogger.d(TAG, "ADD_LISTENER called with: listener = [" + listener + "]");
        mDownloadConfig.getCallbackDispatcher().registerTaskListener(listener);
    }

    @Override
    public void removeDownloadListener(DownloadListener listener) {
        DLogger.d(TAG, "REMOVE_LISTENER called with: listener = [" + listener + "]");
        mDownloadConfig.getCallbackDispatcher().unRegisterTaskListener(listener);
    }

    @OnlyForTest
    private void clearAllDownloadList() {
        mDownloadConfig.getCallbackDispatcher().clearAllTaskListener();

        List<DownloadTaskInfo> allDownloadList = getAllDownloadList();
        if (allDownloadList != null) {
            for (DownloadTaskInfo taskInfo : allDownloadList) {
                deleteDownload(taskInfo.url);
            }
        }
    }

    @Override
    public String getSdkVersion() {
        return "0.0.14";
    }

    /**
     * verify download url and network state
     * @param url       download url!
     * @return          int, error code!
     */
    private int verify(String url) {
        if (TextUtils.isEmpty(url)) {
            DLogger.e(TAG, "START_DOWNLOAD ERR code=[-10024]");
            return -10024;
        }

        // Only http and https urls are accepted; every other scheme is rejected here.
        if (!DownloadUtils.isHttpUrl(url) && !DownloadUtils.isHttpsUrl(url)) {
            DLogger.e(TAG, "START_DOWNLOAD ERR code=[-10025]");
            return -10025;
        }

        // Network state is checked only at request time, so a start fails fast when there is no
        // network.
        if (mDownloadConfig.getNetworkPolicy().getNetworkType() == NetworkType.NO_NETWORK) {
            DLogger.e(TAG, "START_DOWNLOAD ERR code=[-10027]");
            return -10027;
        }

        return 0;
    }

    /**
     * start Download, run in SchedulerLooper!
     * @param info      DownloadInfo
     */
    private void doStartDownload(final DownloadInfo info) {
        mDownloadScheduler.runInSchedulerLooper(new Runnable() {
            @Override
            public void run() {
                DLogger.d(TAG, "DO_START_DOWNLOAD downloadInfo = [" + info + "]");

                DownloadTask task = mDownloadDBStore.queryDownload(info.url);

                DLogger.d(TAG, "DO_START_DOWNLOAD find_task = [" + (task == null ? "IS_NULL" : task) + "]");

                // With no stored task for the url, a new one is created from info and started.
                if (task == null) {
                    task = mDownloadDBStore.newDownloadTask(info);
                    DLogger.d(TAG, "DO_START_DOWNLOAD START new_task = [" + task + "]");

                    mDownloadScheduler.startDownloadTask(task);
                } else {
                    DownloadStatus downloadStatus = task.getDownloadStatus();

                    // For a COMPLETE task, whether the file still exists decides the outcome. A
                    // missing file triggers a full restart, while an existing file leaves the task
                    // alone.
                    if (downloadStatus == DownloadStatus.COMPLETE) {
                        if (!task.isDownloadFileExisted()) {
                            mDownloadScheduler.restartDownloadTask(task);
                            DLogger.d(TAG, "DO_START_DOWNLOAD RESTART task = [" + task + "]");
                        } else {
                            DLogger.d(TAG, "DO_START_DOWNLOAD ALREADY_FIN task = [" + task + "]");
                        }
                    } else if (downloadStatus == DownloadStatus.CREATE ||
                        downloadStatus == DownloadStatus.PROGRESS ||
                        downloadStatus == DownloadStatus.START) {
                        DLogger.d(TAG, "DO_START_DOWNLOAD DO_NOTHING task = [" + task + "]");
                    } else {
                        DLogger.d(TAG, "DO_START_DOWNLOAD RESUME task = [" + task + "]");
                        mDownloadScheduler.resumeDownloadTask(task, false);
                    }
                }
            }
        });
    }

    /**
     * DO NOT use in release code.TEST ONLY!
     * @param watcherForTest
     */
    @OnlyForTest
    void registerIRunnerWatcherForTest(IRunnerWatcherForTest watcherForTest) {
        mDownloadScheduler.registerIRunnerWatcherForTest(watcherForTest);
        mDownloadConfig.getCallbackDispatcher().registerIRunnerWatcherForTest(watcherForTest);
    }


}
