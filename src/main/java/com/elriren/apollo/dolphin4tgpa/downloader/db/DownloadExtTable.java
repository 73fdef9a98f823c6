/*
 * Defines the extension table, which holds key and value text rows tied to a task id, and creates
 * that table on demand. Each Columns entry pairs a position with the column name used in SQL.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

final class DownloadExtTable {

    static String TABLE_NAME = "sgame_download_ext";

    /**
     * The constant EXT_MAP maps to the column named ext_value. Each index follows the column's
     * order in createTable.
     */
    public enum Columns {

        ID(0, "id"),
        TASK_ID(1, "task_id"),
        EXT_KEY(2, "ext_key"),
        EXT_MAP(3, "ext_value");


        final int index;
        final String name;

        Columns(int index, String name) {
            this.index = index;
            this.name = name;
        }
    }

    /**
     * IF NOT EXISTS makes repeat calls harmless but leaves an existing table's schema unchanged.
     * Declaring id as INTEGER PRIMARY KEY makes it SQLite's rowid, so an insert without an id gets
     * one assigned. task_id is declared TEXT in this table.
     */
    static void createTable(SQLiteDatabase db) throws SQLException {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + Columns.ID.name + " INTEGER PRIMARY KEY, " +
                Columns.TASK_ID.name + " TEXT, " +
                Columns.EXT_KEY.name + " TEXT, " +
                Columns.EXT_MAP.name + " TEXT );";
        db.execSQL(sql);
    }
}
