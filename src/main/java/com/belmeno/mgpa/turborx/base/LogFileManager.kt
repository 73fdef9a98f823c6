/*
 * Sets up file logging for TurboRx by rotating earlier log files in the app's external files
 * directory, creating a fresh turborx.log and handing its stream to TurboRxLog. initFileLogging
 * builds its paths through getLogDir, which rests on getExternalDir and, in turn, on the context
 * getter that finds the Application by reflection when none has been set. The flags and stream it
 * writes into TurboRxLog decide whether later log calls reach the file.
 */
package com.belmeno.mgpa.turborx.base

import android.app.Application
import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.lang.reflect.InvocationTargetException
import java.util.Locale

object LogFileManager {
    /**
     * Cached Application used to find the external files directory; the context getter fills it by
     * reflection while it is still null.
     */
    @JvmField
    var application: Application? = null

    /**
     * Does nothing when check is false. Otherwise it turns on debug and verbose logging before
     * rotating, so the closing logDebugFormat call is printed.
     */
    @JvmStatic
    fun initFileLogging(check: Boolean) {
        var patName: String
        if (check) {
            TurboRxLog.debugEnabled = true
            TurboRxLog.verboseEnabled = true
            val logBasePath = getLogDir() + File.separator + "turborx.log"
            // Shift existing logs up one slot: turborx-4.log -> turborx-5.log, ..., turborx.log -> turborx-1.log
            var count = 5
            while (count > 0) {
                // For count 5 the source is turborx-4.log; for count 1 it is the base turborx.log,
                // because the base file carries no number.
                patName = if (count == 1) {
                    logBasePath
                } else {
                    getLogDir() + File.separator + String.format(Locale.ENGLISH, "%s-%d.log", "TurboRx".lowercase(Locale.ROOT), count - 1)
                }
                if (File(patName).exists()) {
                    val newPatName = getLogDir() + File.separator + String.format(Locale.ENGLISH, "%s-%d.log", "TurboRx".lowercase(Locale.ROOT), count)
                    // Clearing the target first lets the rename succeed; on the first pass this
                    // drops the oldest file, turborx-5.log.
                    if (File(newPatName).exists()) {
                        File(newPatName).apply {
                            if (exists() && isFile) {
                                delete()
                            }
                        }
                    }
                    val oldFile = File(patName)
                    val newFile = File(newPatName)
                    val renamed = oldFile.exists() && !newFile.exists() && oldFile.name != newFile.name &&
                        oldFile.renameTo(newFile)
                    // The throw sits outside the try below, so it leaves initFileLogging before
                    // any new file is opened, with the debug flags already set.
                    if (!renamed) {
                        throw IllegalStateException("Failed to rename log file! Original: $patName, New: $newPatName")
                    }
                }
                count -= 1
            }
            try {
                // After a full rotation the base file has already been renamed away, so this
                // delete matters only when it still exists.
                if (File(logBasePath).exists()) {
                    File(logBasePath).apply {
                        if (exists() && isFile) {
                            delete()
                        }
                    }
                }
                val logFile = File(logBasePath)
                // The stream and fileLogReady are set only when createNewFile reports a new file;
                // otherwise TurboRxLog keeps logging to logcat alone.
                if (logFile.createNewFile()) {
                    // Opened in append mode; TurboRxLog.writeToLogFile flushes after every write.
                    TurboRxLog.logFileStream = FileOutputStream(logFile, true)
                    TurboRxLog.fileLogReady = true
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            TurboRxLog.logDebugFormat("found log file. print log to file!")
        }
    }

    @JvmStatic
    fun getLogDir(): String {
        return getExternalDir() + File.separator + "TGPA" + File.separator + "Log"
    }

    @JvmStatic
    val context: Context?
        get() {
            if (application == null) {
                try {
                    val localAc = Class.forName("android.app.ActivityThread")
                    val m = localAc.getMethod("currentApplication")
                    application = m.invoke(null) as Application?
                } catch (e: ClassNotFoundException) {
                    e.printStackTrace()
                } catch (e: NoSuchMethodException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                }
            }
            if (application == null) {
                Log.e("[BiLink]", "AppUtil: context is null! U should init sdk first.")
            }
            return application
        }

    @JvmStatic
    fun getExternalDir(): String {
        // Returns an empty string when there is no context or getExternalFilesDir gives null.
        val context = context ?: return ""
        return context.getExternalFilesDir(null)?.path ?: ""
    }

}
