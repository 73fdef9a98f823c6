/*
 * Static facade whose every method passes its arguments unchanged to the same-named static method
 * of TLogOld, returning that method's result where there is one. It holds no state and does no
 * checking, so configuration, level filtering, formatting and output are all decided in TLogOld,
 * and editing these bodies is enough to reroute every caller.
 */
package com.tencent.tga.tlog;

import java.util.List;

public class TLog {

    /**
     * The flag is kept only by TLogOld; this class stores nothing.
     */
    public static void enableDebug(boolean debug) {
        TLogOld.enableDebug(debug);
    }

    /**
     * Both the flag and the path are forwarded as given, including a null path.
     */
    public static void enableFileAppender(boolean enable, String filePath) {
        TLogOld.enableFileAppender(enable, filePath);
    }

    public static void setLevel(Level level) {
        TLogOld.setLevel(level);
    }

    /**
     * No guarding here, so repeated or out-of-order init and unInit calls reach TLogOld as they
     * are.
     */
    public static void init() {
        TLogOld.init();
    }

    public static void unInit() {
        TLogOld.unInit();
    }

    public static void v(String message) {
        TLogOld.v(message);
    }

    /**
     * The varargs array is handed on as the same array, not wrapped again, so TLogOld receives the
     * caller's arguments.
     */
    public static void v(String message, Object... args) {
        TLogOld.v(message, args);
    }

    public static void d(String message) {
        TLogOld.d(message);
    }

    public static void d(String message, Object... args) {
        TLogOld.d(message, args);
    }

    public static void i(String message) {
        TLogOld.i(message);
    }

    public static void i(String message, Object... args) {
        TLogOld.i(message, args);
    }

    public static void w(String message) {
        TLogOld.w(message);
    }

    public static void w(String message, Object... args) {
        TLogOld.w(message, args);
    }

    public static void e(String msg) {
        TLogOld.e(msg);
    }

    public static void e(String msg, Throwable throwable) {
        TLogOld.e(msg, throwable);
    }

    public static void f(String msg) {
        TLogOld.f(msg);
    }

    public static void f(String msg, Throwable throwable) {
        TLogOld.f(msg, throwable);
    }

    /**
     * A call with exactly two strings binds here, not to v(message, args), because Java prefers
     * the overload without varargs; the first string is then treated as the tag.
     */
    public static void v(String tag, String message) {
        TLogOld.v(tag, message);
    }

    /**
     * A call such as v("%s %s", "a", "b") binds here, so "%s %s" becomes the tag and "a" the
     * message.
     */
    public static void v(String tag, String message, Object... args) {
        TLogOld.v(tag, message, args);
    }

    public static void d(String tag, String message) {
        TLogOld.d(tag, message);
    }

    public static void d(String tag, String message, Object... args) {
        TLogOld.d(tag, message, args);
    }

    public static void i(String tag, String message) {
        TLogOld.i(tag, message);
    }

    public static void i(String tag, String message, Object... args) {
        TLogOld.i(tag, message, args);
    }

    public static void w(String tag, String message) {
        TLogOld.w(tag, message);
    }

    public static void w(String tag, String message, Object... args) {
        TLogOld.w(tag, message, args);
    }

    public static void e(String tag, String msg) {
        TLogOld.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        TLogOld.e(tag, msg, throwable);
    }

    public static void f(String tag, String msg) {
        TLogOld.f(tag, msg);
    }

    public static void f(String tag, String msg, Throwable throwable) {
        TLogOld.f(tag, msg, throwable);
    }

    /**
     * Returns whatever TLogOld builds for the throwable, unchanged.
     */
    public static String getStackTraceString(Throwable tr) {
        return TLogOld.getStackTraceString(tr);
    }

    public static void println(Level priority, String tag, String msg) {
        TLogOld.println(priority, tag, msg);
    }

    /**
     * The raw bytes are forwarded without any decoding in this class.
     */
    public static void println(Level priority, String tag, byte[] buf) {
        TLogOld.println(priority, tag, buf);
    }

    public static void printStackTrace(Throwable throwable) {
        TLogOld.printStackTrace(throwable);
    }

    /**
     * Raw List type, so elements of any type reach TLogOld.
     */
    public static void list(String tag, String message, List list) {
        TLogOld.list(tag, message, list);
    }

    /**
     * Forwarded like every other call; whether anything is buffered is decided in TLogOld.
     */
    public static void flush() {
        TLogOld.flush();
    }

}
