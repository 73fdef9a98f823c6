package com.belmeno.mgpa.toolkit.util;

/**
 * Closes quietly.
 */
public class CloserUtil {

    public static void close(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable e) {
            LogUtil.debug("CloserUtil: " + e);
        }
    }
}
