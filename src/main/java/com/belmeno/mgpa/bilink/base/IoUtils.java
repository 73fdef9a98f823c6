package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.util.BiLinkLog;

/**
 * Closes streams, sockets, cursors and channels; a null is skipped.
 */
public class IoUtils {

    /**
     * Closes and logs a failure.
     */
    public static void close(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            BiLinkLog.error("[BiLink][IoUtils]", "close failed: " + e.getMessage());
        }
    }

    /**
     * Closes and ignores a failure.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
