/*
 * Provides trace section hooks whose method bodies are empty, so calling them has no effect.
 */
package com.elriren.apollo.dolphin4tgpa.downloader;

/**
 * SDK调试跟踪
 */
public final class DownloadDebug {
    private static final boolean ENABLE_TRACE = false;

    public static void beginSection(final String name) {
    }

    public static void endSection() {
    }
}
