package com.tencent.tga.tlog;

import android.util.Log;

import com.tencent.tga.tlog.appender.FileAppender;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.IllegalFormatException;
import java.util.List;

/**
 * The log behind TLog. A line at or above the level goes to the platform log while debug output is
 * on, and to the root logger (LogManager), which writes it to its file (tga_plugin.txt in the
 * folder given) while the file appender is on. Messages with arguments are String.format patterns;
 * calls without a tag use "TGA".
 */
public class TLogOld {

    private static final String DEFAULT_TAG = "TGA";

    private static volatile boolean sDebug = BuildConfig.DEBUG;

    private static volatile Level sLevel = Level.VERBOSE;

    public static void enableDebug(boolean debug) {
        sDebug = debug;
    }

    /** Starts (or stops) writing each logger of LogManager to its file in the folder. */
    public static void enableFileAppender(boolean enable, String filePath) {
        Logger[] loggers = {LogManager.getRootLogger(), LogManager.getReportLogger()};
        for (Logger logger : loggers) {
            if (logger == null) {
                continue;
            }
            logger.removeAllAppenders();
            if (enable && filePath != null) {
                logger.addAppender(new FileAppender(new File(filePath, logger.getFileName())));
            }
        }
    }

    public static void setLevel(Level level) {
        if (level != null) {
            sLevel = level;
        }
    }

    public static void init() {
        Logger root = LogManager.getRootLogger();
        if (root != null) {
            root.setLevel(sLevel);
        }
    }

    /** Writes out and closes the files. */
    public static void unInit() {
        enableFileAppender(false, null);
    }

    public static void v(String message) {
        println(Level.VERBOSE, DEFAULT_TAG, message);
    }

    public static void v(String message, Object... args) {
        println(Level.VERBOSE, DEFAULT_TAG, format(message, args));
    }

    public static void d(String message) {
        println(Level.DEBUG, DEFAULT_TAG, message);
    }

    public static void d(String message, Object... args) {
        println(Level.DEBUG, DEFAULT_TAG, format(message, args));
    }

    public static void i(String message) {
        println(Level.INFO, DEFAULT_TAG, message);
    }

    public static void i(String message, Object... args) {
        println(Level.INFO, DEFAULT_TAG, format(message, args));
    }

    public static void w(String message) {
        println(Level.WARN, DEFAULT_TAG, message);
    }

    public static void w(String message, Object... args) {
        println(Level.WARN, DEFAULT_TAG, format(message, args));
    }

    public static void e(String msg) {
        println(Level.ERROR, DEFAULT_TAG, msg);
    }

    public static void e(String msg, Throwable throwable) {
        println(Level.ERROR, DEFAULT_TAG, withStackTrace(msg, throwable));
    }

    public static void f(String msg) {
        println(Level.FATAL, DEFAULT_TAG, msg);
    }

    public static void f(String msg, Throwable throwable) {
        println(Level.FATAL, DEFAULT_TAG, withStackTrace(msg, throwable));
    }

    public static void v(String tag, String message) {
        println(Level.VERBOSE, tag, message);
    }

    public static void v(String tag, String message, Object... args) {
        println(Level.VERBOSE, tag, format(message, args));
    }

    public static void d(String tag, String message) {
        println(Level.DEBUG, tag, message);
    }

    public static void d(String tag, String message, Object... args) {
        println(Level.DEBUG, tag, format(message, args));
    }

    public static void i(String tag, String message) {
        println(Level.INFO, tag, message);
    }

    public static void i(String tag, String message, Object... args) {
        println(Level.INFO, tag, format(message, args));
    }

    public static void w(String tag, String message) {
        println(Level.WARN, tag, message);
    }

    public static void w(String tag, String message, Object... args) {
        println(Level.WARN, tag, format(message, args));
    }

    public static void e(String tag, String msg) {
        println(Level.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        println(Level.ERROR, tag, withStackTrace(msg, throwable));
    }

    public static void f(String tag, String msg) {
        println(Level.FATAL, tag, msg);
    }

    public static void f(String tag, String msg, Throwable throwable) {
        println(Level.FATAL, tag, withStackTrace(msg, throwable));
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    public static void println(Level priority, String tag, String msg) {
        if (priority == null || priority.ordinal() < sLevel.ordinal()) {
            return;
        }
        tag = tag == null ? DEFAULT_TAG : tag;
        msg = String.valueOf(msg);
        if (sDebug) {
            Log.println(priority.priority, tag, msg);
        }
        Logger root = LogManager.getRootLogger();
        if (root != null) {
            root.log(priority, tag, msg);
        }
    }

    public static void println(Level priority, String tag, byte[] buf) {
        println(priority, tag, buf == null ? null : new String(buf, StandardCharsets.UTF_8));
    }

    public static void printStackTrace(Throwable throwable) {
        println(Level.ERROR, DEFAULT_TAG, getStackTraceString(throwable));
    }

    /** The message, then each item of the list on a line of its own. */
    public static void list(String tag, String message, List list) {
        StringBuilder sb = new StringBuilder(String.valueOf(message));
        if (list != null) {
            for (Object item : list) {
                sb.append('\n').append(item);
            }
        }
        println(Level.DEBUG, tag, sb.toString());
    }

    public static void flush() {
        Logger[] loggers = {LogManager.getRootLogger(), LogManager.getReportLogger()};
        for (Logger logger : loggers) {
            if (logger != null) {
                logger.flush();
            }
        }
    }

    private static String format(String message, Object... args) {
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            return message;
        }
    }

    private static String withStackTrace(String msg, Throwable throwable) {
        return throwable == null ? msg : msg + '\n' + getStackTraceString(throwable);
    }
}
