/*
 * Narrow write interface for one column of one task row. The ColumnType tells the receiver how to
 * treat the Object value.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.db;

public interface IDownloadTaskCommitter {

    /**
     * 数据库单列数据更新
     */
    public void commitChange(int taskId, ColumnType typeEnum, String columnName, Object value, boolean isImmediate);
}
