/*
 * Writes log lines to logcat and, once LogFileManager has opened a file, to that file as well.
 * Shared flags gate the output: debugEnabled or verboseEnabled allow debug-level calls,
 * fileLogReady allows file writes, and logFileStream is the file target. Info and error lines
 * ignore the debug flags.
 */
package com.belmeno.mgpa.turborx.base

import android.util.Log
import com.belmeno.mgpa.bilink.util.DateUtil
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TurboRxLog {

  @JvmField
  var verboseEnabled = false
  @JvmField
  var debugEnabled = false
  @JvmField
  var fileLogReady = false
  @JvmField
  var logFileStream: FileOutputStream? = null

  /**
   * Skips empty text and a null stream; each write is UTF-8 and flushed at once, and an
   * IOException is only printed.
   */
  @JvmStatic
  fun writeToLogFile(content: String) {
    if (content.isNotEmpty()) {
      try {
        logFileStream?.let {
          it.write(content.toByteArray(Charsets.UTF_8))
          it.flush()
        }
      } catch (e: IOException) {
        e.printStackTrace()
      }
    }
  }

  @JvmStatic
  fun logDebug(module: String, message: String?) {
    if (!debugEnabled && !verboseEnabled) {
      return
    }
    message ?: return
    Log.d(module, message)
    if (!fileLogReady) {
      return
    }
    // Each file line holds the timestamp, the level in brackets, the module, a colon, the message
    // and a newline; the timestamp uses DateUtil.DatePattern.PATTERN2 with the English locale.
    writeToLogFile(String.format("%s [DEBUG] %s: %s\n",
        SimpleDateFormat(DateUtil.DatePattern.PATTERN2.format, Locale.ENGLISH).format(Date()), module, message))
  }

  @JvmStatic
  fun logInfo(module: String, message: String?) {
    message ?: return
    Log.i(module, message)
    if (!fileLogReady) {
      return
    }
    writeToLogFile(String.format("%s [INFO] %s: %s\n",
        SimpleDateFormat(DateUtil.DatePattern.PATTERN2.format, Locale.ENGLISH).format(Date()), module, message))
  }

  @JvmStatic
  fun logDebugFormat(message: String, vararg args: Any?) {
    if (!debugEnabled && !verboseEnabled) {
      return
    }
    // Format errors here are not caught, unlike in logDownload and logError.
    logDebug("TurboRx", String.format(message, *args))
  }

  @JvmStatic
  fun logDownload(message: String, vararg args: Any) {
    if (!debugEnabled && !verboseEnabled) {
      return
    }
    val data = try {
      String.format(message, *args)
    } catch (e: Exception) {
      e.printStackTrace()
      message
    }
    logDebug("[TurboRx]|[Download]", data)
  }

  @JvmStatic
  fun logError(module: String, message: String?, vararg args: Any) {
    message ?: return
    // When formatting fails, for example on a message ending in a lone %, the raw message is
    // logged instead.
    val data = try {
      String.format(message, *args)
    } catch (e: Exception) {
      e.printStackTrace()
      message
    }
    Log.e(module, data)
    if (!fileLogReady) {
      return
    }
    writeToLogFile(String.format("%s [ERROR] %s: %s\n",
        SimpleDateFormat(DateUtil.DatePattern.PATTERN2.format, Locale.ENGLISH).format(Date()), module, data))
  }

  @JvmStatic
  fun logCallbackError(vararg args: Any) {
    val data = String.format("Callback: check unity player send message error.", *args)
    logError("TurboRx", data)
  }
}
