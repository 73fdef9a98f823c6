/*
 * Static logging front end: each level method forwards to the ILogger set through setImpl and
 * drops the message while none is set, so nothing is logged before setImpl runs or after
 * setImpl(null). The logger is one static field shared by all callers.
 */
package com.tencent.gamehelper.open;

public class CampLog {

    private static ILogger impl;

    public static void i(String tag, String msg) {
        if (impl == null) return;
        impl.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (impl == null) return;
        impl.i(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        if (impl == null) return;
        impl.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (impl == null) return;
        impl.d(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (impl == null) return;
        impl.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (impl == null) return;
        impl.e(tag, msg, tr);
    }

    public static void setImpl(ILogger impl) {
        CampLog.impl = impl;
    }
}
