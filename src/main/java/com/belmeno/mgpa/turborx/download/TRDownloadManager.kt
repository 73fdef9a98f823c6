/*
 * Starts, pauses and deletes file downloads from a discovered device's HTTP endpoint and passes
 * the downloader's status callbacks on to a TurboRxListenerBridge. requestDownload checks the host
 * address and file name. When a file with the matching MD5 already exists in the nas_download
 * folder, it reports completion at once. Otherwise it builds a download URL and records the file
 * in two maps, one keyed by MD5 and one by URL. Pause, delete and the failure retry find their
 * work through these maps. listener, downloader and scope are assigned from outside, and while any
 * of them is null the calls that use it are skipped.
 */
package com.belmeno.mgpa.turborx.download

import com.elriren.apollo.dolphin4tgpa.downloader.DownloadInfo
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadListener
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadStatus
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadTaskInfo
import com.elriren.apollo.dolphin4tgpa.downloader.ITkdDownloader
import com.belmeno.mgpa.toolkit.util.FileUtil
import com.belmeno.mgpa.turborx.TurboDevice
import com.belmeno.mgpa.turborx.TurboRxDownloadInfo
import com.belmeno.mgpa.turborx.TurboRxFileInfo
import com.belmeno.mgpa.turborx.base.DownloadInfoConverter
import com.belmeno.mgpa.turborx.base.LogFileManager
import com.belmeno.mgpa.turborx.base.TurboRxListenerBridge
import com.belmeno.mgpa.turborx.base.TurboRxLog
import com.belmeno.mgpa.turborx.config.DownloaderType

import java.io.File
import java.net.URLEncoder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Tags every submitted task; status callbacks and the pause-all and delete-all lists are filtered
 * by it, so other callers' tasks on a shared downloader are left alone.
 */
private const val BUSINESS_ID = "turbo_rx"

internal class TRDownloadManager : DownloadListener {

    /**
     * Receives every converted event; while null, events are dropped.
     */
    var listener: TurboRxListenerBridge? = null
    var downloader: ITkdDownloader? = null
    /**
     * Used only to run FAILED retries; while null, a failure is neither retried nor reported.
     */
    var scope: CoroutineScope? = null

    /**
     * Both maps hold the same TurboRxFileInfo objects. Entries are added by requestDownload and
     * removed only by deleteDownloads with a non-empty list, and requesting the same MD5 again
     * replaces the entry.
     */
    private val downloadsByMd5 = LinkedHashMap<String, TurboRxFileInfo>()
    private val downloadsByUrl = LinkedHashMap<String, TurboRxFileInfo>()

    /**
     * Requires a non-empty host address, MD5 and file name; each rejection is logged and returns
     * without any listener callback.
     */
    fun requestDownload(hostNode: TurboDevice, fileInfo: TurboRxFileInfo, downloaderType: Int) {
        TurboRxLog.logDownload("[startDownload]: hostNode: %s fileInfo: %s", hostNode, fileInfo)
        val hostAddress = hostNode.hostAddress
        if (hostAddress.isNullOrEmpty()) {
            TurboRxLog.logError("[TurboRx]|[Download]", "[download]: hostAddress is null or empty.")
            return
        }
        if (fileInfo.md5.isNullOrEmpty() || fileInfo.fileName.isNullOrEmpty()) {
            TurboRxLog.logError("[TurboRx]|[Download]", "[download]: fileInfo is null.")
            return
        }
        val downloadFolder = File("${LogFileManager.getExternalDir()}/nas_download")
        val file = File("${LogFileManager.getExternalDir()}/nas_download/${fileInfo.fileName}")
        // Rejects names that resolve outside the folder, e.g. "../x.apk".
        if (!isInsideFolder(downloadFolder, file)) {
            TurboRxLog.logError("[TurboRx]|[Download]", "[download]: fileName is invalid.")
            return
        }
        // An existing file with a matching MD5 is reported complete with currentBytes equal to
        // totalSize, and nothing is fetched.
        if (file.exists() && FileUtil.calcMD5(file) == fileInfo.md5) {
            listener?.onDownloadComplete(
                TurboRxDownloadInfo(
                    fileName = fileInfo.fileName,
                    totalBytes = fileInfo.totalSize,
                    currentBytes = fileInfo.totalSize
                )
            )
            return
        }
        val hostIp = hostNode.hostAddress
        val port = hostNode.port
        val host = "http://${hostIp}:${port}/api/download_file"
        // Only the file name is URL-encoded, e.g. "a b.apk" becomes "a+b.apk"; md5 and sign are
        // inserted as they are.
        val param =
            "?file_name=${URLEncoder.encode(fileInfo.fileName, "UTF-8")}&md5=${fileInfo.md5}&sign=${hostNode.sign}&sdk_code=101&api_version=${hostNode.apiVersion}"
        // Stores the URL on the caller's object; this URL is the key for downloadsByUrl and the
        // handle that pause, delete and retry pass to the downloader.
        fileInfo.url = host + param
        downloadsByMd5[fileInfo.md5] = fileInfo
        downloadsByUrl[fileInfo.url] = fileInfo
        when (downloaderType) {
            DownloaderType.TKD_DOWNLOADER.value -> {
                val downloadInfo = DownloadInfo.Builder(fileInfo.url)
                    .folderPath("${LogFileManager.getExternalDir()}/nas_download")
                    .fileName(fileInfo.fileName)
                    .businessId(BUSINESS_ID)
                    .mobileCanDownload(false)
                    .build()
                // A task already known for this URL is resumed by URL rather than submitted again,
                // and that path reports no result.
                if (downloader?.getDownload(downloadInfo.url) != null) {
                    TurboRxLog.logDebug(
                        "[TurboRx]|[Download]",
                        "[download]: downloadInfo continue exist job"
                    )
                    downloader?.startDownload(downloadInfo.url)
                    return
                }
                // A null downloader yields -1, so it is reported as an error; any non-zero result
                // is reported with currentBytes 0.
                val result = downloader?.startDownload(downloadInfo) ?: -1
                TurboRxLog.logDebug(
                    "[TurboRx]|[Download]",
                    "[download]: result: $result"
                )
                if (result != 0) {
                    listener?.onDownloadError(
                        TurboRxDownloadInfo(
                            fileName = fileInfo.fileName,
                            totalBytes = fileInfo.totalSize,
                            currentBytes = 0,
                            error = result,
                            errorMsg = "download failed"
                        )
                    )
                }
            }

            DownloaderType.OK_DOWNLOADER.value -> {

            }

            DownloaderType.PCDN_DOWNLOADER.value -> {

            }
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks. Requiring the separator after the base stops a
     * sibling such as "nas_download2" from matching and also rejects the folder itself. Any I/O
     * error counts as outside.
     */
    private fun isInsideFolder(folder: File, file: File): Boolean {
        return runCatching {
            val basePath = folder.canonicalPath
            val targetPath = file.canonicalPath
            targetPath.startsWith(basePath + File.separator)
        }.getOrDefault(false)
    }

    /**
     * Listed files are matched by MD5, and unknown ones are skipped. A null or empty list pauses
     * every task tagged with BUSINESS_ID. Map entries are kept, so a later retry or delete still
     * finds them.
     */
    fun pauseDownloads(fileInfoList: List<TurboRxFileInfo>?) {
        // 处理暂停列表 fileInfoList
        if (!fileInfoList.isNullOrEmpty()) {
            val downloadInfo = mutableListOf<TurboRxFileInfo>()
            fileInfoList.forEach { fileInfo ->
                downloadsByMd5[fileInfo.md5]?.let {
                    downloadInfo.add(it)
                }
            }
            downloadInfo.forEach {
                downloader?.pauseDownload(it.url)
            }
        } else {
            downloader?.getAllDownloadList()?.filter { it.businessId == BUSINESS_ID }?.forEach { downloadInfo ->
                downloader?.pauseDownload(downloadInfo.url)
            }
        }
    }

    /**
     * A null info also returns here, since its business id is null and does not match BUSINESS_ID.
     */
    override fun onDownloadStatusChanged(status: DownloadStatus?, info: DownloadTaskInfo?) {
        if (info?.businessId != BUSINESS_ID) return
        TurboRxLog.logDebugFormat(
            "[onDownloadStatusChanged]: DownloadStatus: %s taskId: %d; DownloadTaskInfo: %s progress: %d",
            status, info.taskId, info.fileName, info.progress
        )
        when (status) {
            DownloadStatus.NONE -> {
            }

            DownloadStatus.CREATE -> {
            }

            DownloadStatus.COMPLETE -> {
                listener?.onDownloadComplete(DownloadInfoConverter.toTurboRxDownloadInfo(info))
            }

            // Both START and WAITING reach the listener as a start event.
            DownloadStatus.START,
            DownloadStatus.WAITING -> {
                listener?.onDownloadStart(DownloadInfoConverter.toTurboRxDownloadInfo(info))
            }

            DownloadStatus.PROGRESS -> {
                listener?.onDownloadProgressInfo(DownloadInfoConverter.toTurboRxDownloadInfo(info))
            }

            DownloadStatus.FAILED -> {
                // 3 次重试
                scope?.launch {
                    // A URL with no map entry, e.g. after deleteDownloads, ends the retry without
                    // any error callback.
                    val fileInfo = downloadsByUrl[info.url] ?: return@launch
                    fileInfo.retryCount += 1
                    // The first and second failures raise the count to 1 and 2 and restart the
                    // task; the third raises it to 3 and reports the error, so a file gets at most
                    // two restarts.
                    if (fileInfo.retryCount >= 3) {
                        listener?.onDownloadError(DownloadInfoConverter.toTurboRxDownloadInfo(info))
                        return@launch
                    }
                    TurboRxLog.logDownload(
                        "[onDownloadStatusChanged]: retryCount: %s",
                        fileInfo.retryCount
                    )
                    // Waits one second inside the coroutine, so the downloader's callback thread
                    // is not blocked.
                    delay(1000)
                    downloader?.startDownload(fileInfo.url)
                }

            }

            DownloadStatus.PAUSE -> {
                listener?.onDownloadPause(DownloadInfoConverter.toTurboRxDownloadInfo(info))
            }

            else -> {
            }
        }
    }

    /**
     * With a list, entries are removed from both maps before their tasks are deleted, and an MD5
     * is removed even when it has no task. A null or empty list deletes every BUSINESS_ID task but
     * leaves the map entries in place.
     */
    fun deleteDownloads(fileInfoList: List<TurboRxFileInfo>?) {
        // 处理删除列表 fileInfoList
        if (!fileInfoList.isNullOrEmpty()) {
            val downloadInfo = mutableListOf<TurboRxFileInfo>()
            fileInfoList.forEach() { fileInfo ->
                downloadsByMd5[fileInfo.md5]?.let {
                    downloadInfo.add(it)
                    downloadsByUrl.remove(it.url)
                }
                downloadsByMd5.remove(fileInfo.md5)
            }
            downloadInfo.forEach() {
                downloader?.deleteDownload(it.url)
            }
        } else {
            downloader?.getAllDownloadList()?.filter { it.businessId == BUSINESS_ID }?.forEach { downloadInfo ->
                downloader?.deleteDownload(downloadInfo.url)
            }
        }
    }

}
