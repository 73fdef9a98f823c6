/*
 * Turns a caller's DownloadInfo into a new DownloadTask, filling defaults for the folder, unique
 * id, temporary name and real url, and turns a DownloadTask back into a DownloadTaskInfo snapshot
 * for callers. Tasks are created through newBuilder, which supplies the package-private
 * DownloadTask.Builder.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

import android.content.Context;
import android.text.TextUtils;

import com.elriren.apollo.dolphin4tgpa.downloader.DownloadInfo;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadStatus;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadTaskInfo;
import com.elriren.apollo.dolphin4tgpa.downloader.db.IDownloadTaskCommitter;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DownloadUtils;

import java.io.File;

final class DownloadTaskConverter implements IDownloadTaskConverter {
    @Override
    public DownloadTask newTask(Context context, IDownloadTaskCommitter committer, int taskId, DownloadInfo downloadInfo) {
        // Without info or a url no task is made, and callers get null instead.
        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.url)) {
            return null;
        }

        DownloadTask.Builder builder = this.newBuilder(committer, taskId, downloadInfo.url);
        String fileName = downloadInfo.fileName;
        // Only a non-empty name is passed through fixSafeFileName; an empty or null name goes on
        // unchanged, also into generateTmpFileName.
        if (!TextUtils.isEmpty(fileName)) {
            fileName = DownloadUtils.fixSafeFileName(fileName);
        }
        String folderPath = downloadInfo.folderPath;
        // With no folder given, files go to "Predownload" under the app's private files directory.
        if (TextUtils.isEmpty(folderPath)) {
            // 填充默认路径
            File file = new File(context.getFilesDir(), "Predownload");
            folderPath = file.getAbsolutePath();
        }
        // Derived from the url and the taskId.
        String uniqueId = DownloadUtils.genTaskUniqueId(downloadInfo.url, taskId);
        // realUrl starts equal to the given url, the same value resetTask later restores, and the
        // status starts as NONE.
        builder.fileName(fileName).uniqueId(uniqueId).realUrl(downloadInfo.url)
                .tempFileName(DownloadUtils.generateTmpFileName(fileName))
                .folderPath(folderPath).businessId(downloadInfo.businessId)
                .priority(downloadInfo.priority).businessId(downloadInfo.businessId)
                .extra(downloadInfo.extra).fileSize(downloadInfo.fileSize)
                .downloadStatus(DownloadStatus.NONE).extraMap(downloadInfo.extMap)
                .networkPolicy(downloadInfo.isMobileCanDownload)
                .downloadType(downloadInfo.downloadType);

        return builder.build();
    }

    @Override
    public DownloadTask.Builder newBuilder(IDownloadTaskCommitter committer, int taskId, String url) {
        return new DownloadTask.Builder(committer, taskId, url);
    }

    @Override
    public DownloadTaskInfo task2Info(DownloadTask task) {
        if (task == null) {
            return null;
        }
        DownloadTaskInfo.Builder builder = new DownloadTaskInfo.Builder();
        // The snapshot's fileSize is the remote file size learned during download, not the size
        // the caller asked for; mobileCanDownload is true for any policy other than WIFI.
        builder.taskId(task.getTaskId()).url(task.getUrl())
                .fileName(task.getFileName()).folderPath(task.getFolderPath())
                .businessId(task.getBusinessId()).priority(task.getPriority())
                .extra(task.getExtra()).speed(task.getSpeed())
                .progress(task.getProgress()).fileSize(task.getRemoteFileSize())
                .downloadType(task.getDownloadType()).downloadedSize(task.getDownloadedSize())
                .pauseReason(task.getPauseReason()).extMap(task.getExtraMap())
                .downloadStatus(task.getDownloadStatus())
                .mobileCanDownload(task.getNetworkPolicy() != NetworkPolicy.WIFI)
                .errorDetail(task.getErrorDetail());

        return builder.build();
    }
}
