package com.tencent.tv.core.utils

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The SDK's files live under one root: the app's external "tv" directory, or its internal one when
 * external storage is not there.
 */
object DirUtils {

    fun getDir(context: Context): String? =
        (context.getExternalFilesDir("tv") ?: File(context.filesDir, "tv").apply { mkdirs() }).absolutePath

    fun getDirByType(context: Context, type: String): String = "${getDir(context)}/$type"

    /**
     * Bare names, e.g. "tv_20240101.xlog", of the files in dir that end with suffix; none when the
     * directory is missing.
     */
    fun getFileNames(dir: String, suffix: String): List<String> =
        File(dir).listFiles()?.filter { it.isFile && it.name.endsWith(suffix) }?.map { it.name }?.sorted() ?: emptyList()

    /**
     * Deletes a file, or a directory with all it holds.
     */
    fun delete(file: File): Boolean = file.deleteRecursively()

    /**
     * Packs the files, each under its own name, into a new zip at zipPath.
     */
    fun zipFiles(paths: List<String>, zipPath: String) {
        File(zipPath).parentFile?.mkdirs()
        ZipOutputStream(FileOutputStream(zipPath)).use { zip ->
            paths.map { File(it) }.filter { it.isFile }.forEach { file ->
                zip.putNextEntry(ZipEntry(file.name))
                FileInputStream(file).use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
    }
}
