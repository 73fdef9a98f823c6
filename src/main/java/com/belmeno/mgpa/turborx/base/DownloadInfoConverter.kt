/*
 * Copies a downloader task record into the public TurboRxDownloadInfo, mapping the fields one to
 * one.
 */
package com.belmeno.mgpa.turborx.base

import com.elriren.apollo.dolphin4tgpa.downloader.DownloadTaskInfo
import com.belmeno.mgpa.turborx.TurboRxDownloadInfo

internal object DownloadInfoConverter {

    /**
     * A task with no error detail gets error code 0 and an empty message.
     */
    fun toTurboRxDownloadInfo(info: DownloadTaskInfo): TurboRxDownloadInfo {
        return TurboRxDownloadInfo(
            taskID = info.taskId,
            fileName = info.fileName,
            totalBytes = info.fileSize,
            currentBytes = info.downloadedSize,
            error = info.errorDetail?.errCode ?: 0,
            errorMsg = info.errorDetail?.errMsg ?: "",
            speed = info.speed
        )
    }
}
