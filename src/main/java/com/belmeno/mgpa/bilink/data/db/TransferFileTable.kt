/*
 * Defines the bilink_transfer schema, with one row per transferred file linked to a
 * bilink_connection row through connection_id. Each Columns entry pairs a column name with its
 * position in the CREATE statement. TransferFileDao reads full-row cursors by those positions, so
 * the enum order and the statement order must stay identical.
 */
package com.belmeno.mgpa.bilink.data.db

import android.database.sqlite.SQLiteDatabase

object TransferFileTable {
    enum class Columns(val index:Int, val colName:String) {
        ID(0, "id"),
        CONNECTION_ID(1, "connection_id"),
        JOB_ID(2, "job_id"),
        INDEX_ID(3, "index_id"),
        FILE_NAME(4, "filename"),
        FILE_PATH(5, "file_path"),
        FILE_PATH_TAG(6, "file_path_tag"),
        SOURCE_DIR(7, "sourceDir"),
        DEST_DIR(8, "destDir"),
        MD5(9,"md5"),
        MD5_CHECK(10,"md5Check"),
        SIZE(11,"size"),
        FINISHED_SIZE(12,"finished_size"),
        TYPE(13,"type"),
        STATUS(14,"status"),
        EXTRA_INFO(15,"extra_info"),
        CRC32(16,"crc32"),
        CRC32_CHECK(17,"crc32_check")
    }

     /**
      * Exceptions are printed and swallowed, so a failed create still lets DatabaseHelper.onCreate
      * complete, leaving this table missing.
      */
     fun createTable(db: SQLiteDatabase) {
         try {
             // Under SQLite's type affinity rules the LONG and BOOL declarations get NUMERIC
             // affinity, so sizes and 1/0 flags are kept as integers. CRC32 values are declared
             // TEXT.
             val sql = """
                CREATE TABLE IF NOT EXISTS bilink_transfer (
                ${Columns.ID.colName} INTEGER PRIMARY KEY AUTOINCREMENT,
                ${Columns.CONNECTION_ID.colName} INTEGER,
                ${Columns.JOB_ID.colName} TEXT,
                ${Columns.INDEX_ID.colName} INTEGER,
                ${Columns.FILE_NAME.colName} TEXT,
                ${Columns.FILE_PATH.colName} TEXT,
                ${Columns.FILE_PATH_TAG.colName} TEXT,
                ${Columns.SOURCE_DIR.colName} TEXT,
                ${Columns.DEST_DIR.colName} TEXT,
                ${Columns.MD5.colName} TEXT,
                ${Columns.MD5_CHECK.colName} BOOL,
                ${Columns.SIZE.colName} LONG,
                ${Columns.FINISHED_SIZE.colName} LONG,
                ${Columns.TYPE.colName} INTEGER,
                ${Columns.STATUS.colName} INTEGER,
                ${Columns.EXTRA_INFO.colName} TEXT,
                ${Columns.CRC32.colName} TEXT,
                ${Columns.CRC32_CHECK.colName} TEXT
            );
            """.trimIndent()
            db.execSQL(sql)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
