/*
 * Converts a task between its forms: a builder keyed by task id and type string, a full task made
 * from a DownloadInfo, and a DownloadTaskInfo made back from a task. The builder and new-task
 * paths both take the IDownloadTaskCommitter that records single-column changes for a task id.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

import android.content.Context;

import com.elriren.apollo.dolphin4tgpa.downloader.DownloadInfo;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadTaskInfo;
import com.elriren.apollo.dolphin4tgpa.downloader.db.IDownloadTaskCommitter;

/**
 * 对下载任务实现转换接口
 */

public interface IDownloadTaskConverter {

    DownloadTask.Builder newBuilder(IDownloadTaskCommitter taskCommitter, int taskId, String type);

    DownloadTask newTask(Context context, IDownloadTaskCommitter taskCommitter, int taskId, DownloadInfo info);

    DownloadTaskInfo task2Info(DownloadTask task);
}
