/*
 * Defines and creates the table that stores a task's download slices, one row per slice holding
 * its index and the left and right ends of its range.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

class DownloadSliceTable {

    static String TABLE_NAME = "sgame_download_slice";

    /**
     * Each index is the column's position in createTable, with id first. The range_right name is
     * written in capitals, and SQLite matches column names regardless of case.
     */
    public enum Columns {
        ID(0, "id"),
        TASK_ID(1, "task_id"),
        SLICE_INDEX(2, "index_id"),
        RANGE_LEFT(3, "range_left"),
        RANGE_RIGHT(4, "RANGE_RIGHT");

        public final int index;
        public final String name;

        Columns(int index, String name) {
            this.index = index;
            this.name = name;
        }
    }

    /**
     * AUTOINCREMENT stops SQLite from reusing the ids of deleted slice rows. LONG is not a SQLite
     * type keyword; under SQLite's affinity rules it gets NUMERIC affinity, which still stores
     * whole numbers as integers.
     */
    static void createTable(SQLiteDatabase db) throws SQLException {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + Columns.ID.name + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                Columns.TASK_ID.name + " INTEGER, " +
                Columns.SLICE_INDEX.name + " INTEGER, " +
                Columns.RANGE_LEFT.name + " LONG, " +
                Columns.RANGE_RIGHT.name + " LONG" +
                ");";
        db.execSQL(sql);
    }
}
