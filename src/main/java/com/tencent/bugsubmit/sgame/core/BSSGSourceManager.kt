/*
 * Keeps local screenshots and screen recordings in step with their text descriptions. readSources
 * lists media files from the recordings directory (type 1) or the screenshot directory (any other
 * type) and turns each into a BSSGMedia. It attaches a description read from one SharedPreferences
 * file, keyed by the file name without suffix. The describe methods write, remove and bulk-update
 * that same file. deleteSources and checkResource drop entries and notify BSSGCoreService.
 * saveAlbumSources copies picked image or video content into those directories, so later reads
 * list it too.
 */
package com.tencent.bugsubmit.sgame.core

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.core.content.edit
import androidx.core.net.toUri
import com.tencent.bugsubmit.sgame.bean.BSSGMedia
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService
import com.tencent.bugsubmit.sgame.util.BSSGDirUtil
import com.tencent.bugsubmit.sgame.util.BSSGLog
import com.tencent.bugsubmit.sgame.util.BSSGUtil
import java.io.File
import java.io.FileOutputStream

/**
 * 本地资源管理类，负责资源读、写、增、删、改、查
 */
object BSSGSourceManager {
    private const val TAG = "BSSGSourceManager"
    private const val CHARSET = "utf-8"
    private const val SP_FILE_NAME = "bssg_resources"

    /**
     * 检查读取到的录屏资源是否有效，删除无效资源
     */
    @JvmStatic
    fun checkResource() {
        // Without a global context nothing is checked.
        val context = BSSGUtil.getGlobalContext() ?: return
        // Only recordings are checked, and a reported duration of zero marks a recording as
        // invalid.
        val sources = readSources(context, 1)
        sources.filter {
            BSSGUtil.getVideoDuration(it.uri) == 0L
        }.forEach { source ->
            BSSGLog.i(TAG, "删除无效资源：${source.uri}")
            // The service is told about the removal before the files themselves are deleted.
            BSSGCoreService.onDeleteResource(source.sourceFileNameWithOutSuffix)
            val videoFile = File(
                BSSGDirUtil.getScreenRecordsDir(context),
                source.sourceFileName ?: ""
            )
            // The companion .json sits under the storage root and is named from the file name
            // without suffix.
            val sourceFile = File(
                BSSGDirUtil.storageRootPath,
                "${source.sourceFileNameWithOutSuffix}.json"
            )
            if (videoFile.exists()) {
                videoFile.delete()
            }
            if (sourceFile.exists()) {
                sourceFile.delete()
            }
        }

    }

    @JvmStatic
    fun readDescribe(context: Context, key: String): String {
        val sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
        // The empty default makes a missing key return "" rather than null.
        return sp.getString(key, "")!!
    }


    @JvmStatic
    fun saveDescribe(context: Context, key: String, desc: String) {
        val sp = context.getSp()
        // Inside edit the receiver is the Editor, so this call picks the two-argument extension
        // below rather than this method. The androidx edit helper applies the changes when the
        // block ends.
        sp.edit { saveDescribe(key, desc) }
    }

    @JvmStatic
    fun SharedPreferences.Editor.saveDescribe(key: String, desc: String) {
        putString(key, desc)
    }

    @JvmStatic
    fun removeDescribe(context: Context, key: String) {
        // Uses apply, so the removal is written in the background.
        context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).apply()
    }

    @JvmStatic
    fun updateAllDescribes(context: Context, sources: List<BSSGMedia>) {
        val sp = context.getSp()
        // All descriptions are staged in one editor and applied together.
        sp.edit {
            sources.forEach { source ->
                source.sourceFileNameWithOutSuffix?.let {
                    saveDescribe(it, source.desc)
                }

            }
        }
    }

    /**
     * 读取资源信息：视频/截图路径、描述
     * 读取截图目录、屏幕录制目录
     */
    @JvmStatic
    fun readSources(context: Context, type: Int): List<BSSGMedia> {
        val dir = File(
            if (type == 1) {
                BSSGDirUtil.getScreenRecordsDir(context)
            } else {
                BSSGDirUtil.getScreenShotDir(context)
            }
        )
        // A missing path or a non-directory gives an empty list.
        if (!dir.exists() || dir.isDirectory.not()) {
            return emptyList()
        }
        // listFiles returns null when the directory cannot be read.
        val files = dir.listFiles() ?: return emptyList()

        return files.filter {
            if (type == 1) BSSGDirUtil.matchVideoFile(it.name) else BSSGDirUtil.matchImageFile(
                it.name
            )
        }.map {
            val source = BSSGMedia(
                BSSGUtil.fileToUri(it).toString(),
                type
            ).apply {
                // Each media reads its own description, so a missing key gives an empty
                // description.
                desc = readDescribe(context, sourceFileNameWithOutSuffix ?: "")
            }
            source
        }
    }

    @JvmStatic
    fun deleteSources(context: Context, sources: List<BSSGMedia>) {
        sources.forEach { source ->
            source.sourceFileNameWithOutSuffix?.let {
                removeDescribe(context, it)
            }
            // The description is removed first, then the content is deleted through the resolver,
            // then the service is notified.
            context.contentResolver.delete(source.uri.toUri(), null, null)
            BSSGCoreService.onDeleteResource(source.sourceFileNameWithOutSuffix)
        }
    }

    /**
     * 从uri中获取内容，保存到资源目录
     * @param sources 资源uri集合
     * @return 返回成功保存的资源列表
     */
    @JvmStatic
    fun saveAlbumSources(context: Context, sources: List<Uri>): List<BSSGMedia> {
        val resourceList = ArrayList<BSSGMedia>()
        if (sources.isEmpty()) {
            return resourceList
        }
        for (uri in sources) {
            // 资源文件
            var sourceFileName: File? = null
            // A null MIME type becomes "", which falls through to the skip branch.
            val type = context.contentResolver.getType(uri) ?: ""
            // The type codes match readSources: 0 is an image in the screenshot directory, 1 is a
            // video in the recordings directory.
            val sourceType = if (type.startsWith("image")) {
                sourceFileName = File(
                    BSSGDirUtil.getScreenShotDir(context),
                    BSSGDirUtil.createImageName()
                )
                0
            } else if (type.startsWith("video")) {
                sourceFileName = File(
                    BSSGDirUtil.getScreenRecordsDir(context),
                    BSSGDirUtil.createVideoName()
                )
                1
            } else {
                // A uri whose type is neither image nor video is skipped, and later uris are
                // still saved.
                continue
            }

            try {
                // If no stream can be opened, the method returns at once with what was saved so
                // far, and the remaining uris are not processed.
                val sIn = context.contentResolver?.openInputStream(uri) ?: return resourceList
                sIn.buffered().use { input ->
                    FileOutputStream(sourceFileName).buffered().use { output ->
                        input.copyTo(output)
                    }
                }
                val newUri = BSSGUtil.fileToUri(sourceFileName).toString()
                // A media is added only after its copy has finished.
                resourceList.add(BSSGMedia(newUri, sourceType))
            } catch (e: Exception) {
                // The exception is logged, and the loop goes on to the next uri.
                BSSGLog.e(TAG, "saveAlbumSources failed.", e)
            }
        }
        return resourceList
    }

    /**
     * The same preferences file is used by every describe method.
     */
    private fun Context.getSp() =
        getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)

}
