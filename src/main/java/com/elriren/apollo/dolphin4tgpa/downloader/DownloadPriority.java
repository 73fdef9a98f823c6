/*
 * Lists three download priorities, each pairing a value from getValue with a separate index from
 * getIndex.
 */
package com.elriren.apollo.dolphin4tgpa.downloader;

/**
 * 下载优先级
 */
public enum DownloadPriority {
    /** 普通下载优先级 */
    NORMAL(0, 0),
    /** 低 */
    LOW(1, 1),
    /** 高 */
    // 值不要修改！！！
    HIGH(-1, 2),
    ;

    private final int id;
    private final int index;

    public static DownloadPriority intToPriority(final int value) {
        // Looks up by declaration order, not by id: 2 gives HIGH, while -1 or 3 give NORMAL.
        return (value >= 0 && value < DownloadPriority.values().length) ? DownloadPriority.values()[value] : NORMAL;
    }
    DownloadPriority(final int id, int index) {
        this.id = id;
        this.index = index;
    }

    public int getValue() {
        return this.id;
    }

    public int getIndex() {
        return index;
    }
}
