/*
 * Static logging facade over android.util.Log. It can also append each line, with a timestamp and
 * level, to a file once setLogFile has been called. Info and error output always goes to Logcat.
 * Debug output appears only when the debug or verbose flag is set, with debugIf also accepting a
 * per-call force flag. All state is static and shared by every caller in the process.
 */
package com.belmeno.mgpa.bilink.util;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BiLinkLog {
    private static boolean verbose;
    /**
     * Tag used by the overloads that take no tag argument.
     */
    private static String TAG = "BiLink";
    /**
     * Set only by setLogFile; writes are silently skipped while it is null.
     */
    private static FileOutputStream logStream;
    private static boolean fileLogging;
    private static boolean debug;

    public static void setVerbose(boolean v) {
        verbose = v;
    }

    private static void writeLine(String log) {
        writeToFile(log);
    }

    /**
     * Null or empty text is dropped. Each write is flushed at once, and the string is encoded with
     * the platform default charset. IO failures only print a stack trace, so logging never throws
     * to the caller.
     */
    public static void writeToFile(String log) {
        try {
            if (log == null || log.isEmpty()) {
                return;
            }
            if (logStream != null) {
                logStream.write(log.getBytes());
                logStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats before delegating, and only when debug output is enabled, so disabled calls skip the
     * formatting cost.
     */
    public static void debugf(String format, Object... args) {
        if (debug || verbose) {
            debug(TAG, String.format(format, args));
        }
    }

    public static void infof(String format, Object... args) {
        info(TAG, String.format(format, args));
    }

    public static void errorf(String format, Object... args) {
        error(TAG, String.format(format, args));
    }

    public static void logException(String msg, Throwable e) {
        error(TAG, msg);
        error(TAG, Log.getStackTraceString(e));
    }

    /**
     * For a call like infof("x", "y"), Java picks this overload over the one taking only a format,
     * because it is the more specific variable-arity signature.
     */
    public static void infof(String tag, String format, Object... args) {
        if (format == null) {
            return;
        }

        try {
            // If formatting fails, the raw format string is logged unchanged instead of dropping
            // the message.
            format = String.format(format, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(tag, format);
        if (fileLogging) {
            // File lines take the form "<timestamp> [INFO] <tag>: <msg>" followed by a newline,
            // with the timestamp produced by DateUtil's PATTERN2.
            writeLine(String.format("%s [INFO] %s: %s\n", DateUtil.format(DateUtil.DatePattern.PATTERN2.getFormat()), tag, format));
        }
    }

    public static void error(String tag, String msg) {
        if (msg == null) {
            return;
        }

        Log.e(tag, msg);
        if (fileLogging) {
            writeLine(String.format("%s [ERROR] %s: %s\n", DateUtil.format(DateUtil.DatePattern.PATTERN2.getFormat()), tag, msg));
        }
    }

    public static void debugf(String tag, String format, Object... args) {
        if (debug || verbose) {
            if (format == null) {
                return;
            }

            try {
                format = String.format(format, args);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(tag, format);
            if (fileLogging) {
                writeLine(String.format("%s [DEBUG] %s: %s\n", DateUtil.format(DateUtil.DatePattern.PATTERN2.getFormat()), tag, format));
            }
        }
    }

    public static void debug(String tag, String message) {
        if (debug || verbose) {
            if (message == null) {
                return;
            }

            Log.d(tag, message);
            if (fileLogging) {
                writeLine(String.format("%s [DEBUG] %s: %s\n", DateUtil.format(DateUtil.DatePattern.PATTERN2.getFormat()), tag, message));
            }
        }
    }

    /**
     * Same as debug, except that force=true logs even when the debug and verbose flags are both
     * off.
     */
    public static void debugIf(String tag, String message, boolean force) {
        if (force || debug || verbose) {
            if (message == null) {
                return;
            }

            Log.d(tag, message);
            if (fileLogging) {
                writeLine(String.format("%s [DEBUG] %s: %s\n", DateUtil.format(DateUtil.DatePattern.PATTERN2.getFormat()), tag, message));
            }
        }
    }

    /**
     * Opens the new file in append mode before closing the old stream, so an open failure throws
     * FileNotFoundException and leaves the previous stream and flag unchanged.
     */
    public static void setLogFile(File logFile) throws FileNotFoundException {
        FileOutputStream newStream = new FileOutputStream(logFile, true);
        if (logStream != null) {
            try {
                logStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        logStream = newStream;

        // Once set, it stays on, because no method shown here turns it off.
        fileLogging = true;
    }

    public static void info(String tag, String message) {
        if (message == null) {
            return;
        }

        Log.i(tag, message);
        if (fileLogging) {
            writeLine(String.format("%s [INFO] %s: %s\n", DateUtil.format(DateUtil.DatePattern.PATTERN2.getFormat()), tag, message));
        }
    }
}
