package com.belmeno.mgpa.toolkit.util;

import java.io.Closeable;

/**
 * Closes quietly.
 */
public class CloserUtil {

    public static void close(Closeable closeable) {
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
