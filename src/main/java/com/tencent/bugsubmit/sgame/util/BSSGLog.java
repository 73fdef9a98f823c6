/*
 * Logs each message to logcat and also appends it as a timestamped line to a per-run log file, and
 * can share that file through the system share sheet. init resolves the directory and file name on
 * the shared executor and stores them in static fields. Every write reads those same fields, so
 * file output starts only after that background task has run. Each file write is a separate
 * executor task that opens the file in append mode, writes one line and closes it.
 */
package com.tencent.bugsubmit.sgame.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class BSSGLog {
    /**
     * 默认 Tag
     */
    public static final String TAG = "BSSGLog";

    // log等级，与Log类一致
    private static final String LEVEL_INFO = "INFO";
    private static final String LEVEL_DEBUG = "DEBUG";
    private static final String LEVEL_WARN = "WARN";
    private static final String LEVEL_ERROR = "ERROR";
    // 日志文件存储目录下的存储日志文件的目录名
    private static String LOG_DIRECTORY_NAME;
    // 日志文件名
    private static String LOG_FILE_NAME;

    /**
     * 日志文件是否初始化的标志
     */
    private static final AtomicBoolean mInited = new AtomicBoolean(false);

    /**
     * 初始化
     */
    public static void init() {
        // Without a global context, init returns before touching the flag, so a later call can
        // still initialise the logger.
        Context globalContext = BSSGUtil.getGlobalContext();
        if (globalContext == null) return;
        // compareAndSet lets only the first successful caller schedule the setup, even if init is
        // called from several threads.
        if (mInited.compareAndSet(false, true)) {
            // The paths are set inside the task, so messages logged before it runs reach logcat
            // but are not written to the file.
            BSSGUtil.commonExecutors.execute(() -> {
                BSSGLog.LOG_DIRECTORY_NAME = BSSGDirUtil.getLogDir(globalContext);
                BSSGLog.LOG_FILE_NAME = BSSGDirUtil.createLogFileName();
                // This message is written after both fields are set, so it becomes the first line
                // of the new file.
                BSSGLog.i(BSSGLog.TAG, "进程名：" + BSSGUtil.getCurrentProcessName()
                        + " 日志记录器初始化完成，LOG_DIRECTORY_NAME=" + LOG_DIRECTORY_NAME + " LOG_FILE_NAME=" + LOG_FILE_NAME
                        + " " + new File(LOG_DIRECTORY_NAME).exists());
            });
        }
    }

    /**
     * Renders the full printStackTrace output, including causes, into a String so it can go to
     * both logcat and the file.
     */
    public static String getStackTrace(Throwable e) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        return result.toString();
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        writeLogToFile(tag, LEVEL_INFO, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        writeLogToFile(tag, LEVEL_DEBUG, msg);
    }

    public static void w(Throwable t) {
        Log.w(TAG, getStackTrace(t));
        writeLogToFile(TAG, LEVEL_WARN, getStackTrace(t));
    }

    public static void w(String tag, String msg) {
        Log.e(tag, msg);
        writeLogToFile(tag, LEVEL_WARN, msg);
    }

    public static void w(String tag, Throwable t) {
        Log.e(tag, getStackTrace(t));
        writeLogToFile(tag, LEVEL_WARN, getStackTrace(t));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        writeLogToFile(tag, LEVEL_ERROR, msg);
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, getStackTrace(t));
        writeLogToFile(tag, LEVEL_ERROR, getStackTrace(t));
    }

    /**
     * Logcat gets the throwable directly, while the file gets the message, a newline and then the
     * rendered trace.
     */
    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
        writeLogToFile(tag, LEVEL_ERROR, msg + "\n" + getStackTrace(t));
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
        writeLogToFile(TAG, LEVEL_ERROR, msg);
    }

    public static void e(Throwable t) {
        Log.e(TAG, getStackTrace(t));
        writeLogToFile(TAG, LEVEL_ERROR, getStackTrace(t));
    }

    /**
     * 将log写入日志文件
     *
     * @param tag    log标签
     * @param level  log等级
     * @param msg    log
     */
    private static void writeLogToFile(String tag, String level, String msg) {
        // Both names stay null until init's background task has run, so this also drops writes
        // made before or without init.
        if (LOG_DIRECTORY_NAME == null || LOG_FILE_NAME == null) {
            return;
        }
        // The disk work runs on the shared executor so the calling thread, possibly the UI thread,
        // never waits on file I/O.
        BSSGUtil.commonExecutors.execute(() -> {
            FileOutputStream fileOutputStream = null;
            try {
                // 创建目录
                File logDir = new File(LOG_DIRECTORY_NAME);
                // mkdirs also creates missing parent directories; if it fails, the line is dropped
                // and only the logcat error remains.
                if (!logDir.exists()) {
                    if (!logDir.mkdirs()) {
                        Log.e(TAG, "Failed to create log directory");
                        return;
                    }
                }

                // 创建日志文件
                File logFile = new File(LOG_DIRECTORY_NAME, LOG_FILE_NAME);
                if (!logFile.exists()) {
                    if (!logFile.createNewFile()) {
                        Log.e(TAG, "Failed to create log file");
                        return;
                    }
                }

                // The timestamp is taken when the task runs, not when the log method was called,
                // and it uses the default locale.
                String formattedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                // 写入日志内容
                String logContent = formattedTime + ' ' + level + ' ' + tag + ": " + msg + "\n";
                // The true argument opens the file in append mode, so earlier lines from this run
                // are kept.
                fileOutputStream = new FileOutputStream(logFile, true);
                // getBytes with no argument encodes using the platform default charset.
                fileOutputStream.write(logContent.getBytes());
                fileOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Error writing log to file", e);
            } finally {
                // Closes the stream when write threw before the explicit close ran; a failure at
                // this point is ignored.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });

    }

    /**
     * 提供可调用外部分享函数，方便用户自行分享
     * 调用示例:
     * BSSGLog.shareLogFile(mContext);
     *
     * @param context 调起分享的 context
     */
    public static void shareLogFile(Context context) {
        // The file is resolved under the stored log directory. If init has not set it yet, or
        // the file does not exist there, nothing is shared and only an error is logged.
        File logFile = LOG_DIRECTORY_NAME == null || LOG_FILE_NAME == null ? null : new File(LOG_DIRECTORY_NAME, LOG_FILE_NAME);

        if (logFile != null && logFile.exists()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // A content uri of the helper's FileProvider: a file uri is refused from Android 7.
            Uri uri = BSSGUtil.fileToUri(logFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The chooser lets the user pick the target app, and the uri in EXTRA_STREAM is the
            // attachment.
            context.startActivity(Intent.createChooser(shareIntent, "Share log file"));
        } else {
            Log.e(TAG, "Log file not found");
        }
    }

}
