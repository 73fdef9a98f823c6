/*
 * Holds an implementation object supplied at construction and offers per-level log methods that
 * take a full record: tag, message, source file, line, pid, clock, thread id and trace text. The
 * level methods, getLogLevel and the appender calls work only on their arguments and this object.
 */
package com.tencent.weishi.gamesdk.core.log;

public class Logger {

    /**
     * String concatenation with the int -1 gives the constant "_:-1".
     */
    private static final String TAG = "_:" + -1;
    private Object sLogImp;
    public Logger(Object impl) {
        sLogImp = impl;
    }

    /**
     * Appends TAG to the given tag, so "net" becomes "net_:-1".
     */
    private static String decryptTag(String tag) {
        return tag + TAG;
    }



    public void logV(String tagName, String format, String filename, int lineno, int pid, long clock, long tid, String traceLog) {
    }



    public void logD(String tagName, String format, String filename, int lineno, int pid, long clock, long tid, String traceLog) {
    }



    public void logI(String tagName, String format, String filename, int lineno, int pid, long clock, long tid, String traceLog) {
    }



    public void logW(String tagName, String format, String filename, int lineno, int pid, long clock, long tid, String traceLog) {
    }



    public void logE(String tagName, String format, String filename, int lineno, int pid, long clock, long tid, String traceLog) {
    }



    public void logF(String tagName, String format, String filename, int lineno, int pid, long clock, long tid, String traceLog) {
    }

    public int getLogLevel() {
        return 0;
    }

    public void appenderClose() {

    }

    public void appenderFlush(boolean bAppenderFlush) {

    }

}
