/*
 * Stores and reads per-file transfer records in bilink_transfer, each tied to a connection id from
 * bilink_connection. Inserts convert a BiLinkTransferFileInfo to column values with
 * toContentValues and add the connection id. Reads select all columns and rebuild objects by
 * column position through readTransferFileInfo. Like ConnectionDao, every method opens the
 * database through DatabaseHelper and returns 0 or an empty list instead of throwing.
 */
package com.belmeno.mgpa.bilink.data.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo
import com.belmeno.mgpa.bilink.base.IoUtils

class TransferFileDao (private val database: DatabaseHelper) {
    private val logTag =  "[BiLink]|[DataBase]"

    private val maxConnectionIdSql = """
            SELECT MAX("${TransferFileTable.Columns.CONNECTION_ID.colName}") 
            FROM bilink_transfer;
        """.trimIndent()

    /**
     * Returns every transfer row for the connection in whatever order SQLite yields them, since no
     * sort is applied. An empty list means either no rows or a failure.
     */
    fun queryTransferFiles(connectionId: Long): ArrayList<BiLinkTransferFileInfo> {
        val res = ArrayList<BiLinkTransferFileInfo>()
        var cursor: Cursor? = null

        try {
            val db: SQLiteDatabase = DatabaseHelper.openWritableDatabase(database) ?: return res
            // A null projection selects all columns in table order, which is what lets
            // readTransferFileInfo read by Columns.index positions.
            cursor = db.query(
                "bilink_transfer",
                null,
                "${TransferFileTable.Columns.CONNECTION_ID.colName}=?",
                arrayOf(connectionId.toString()),
                null,
                null,
                null,
                null
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    res.add(readTransferFileInfo(cursor))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            IoUtils.closeQuietly(cursor)
        }

        return res
    }

    /**
     * Returns 1 once the insert call returns without throwing. Null info, a connection id of -1,
     * an unopened database or a thrown exception all return 0.
     */
    fun insertTransferFile(connectionId: Int, info: BiLinkTransferFileInfo?): Int {
        if (info == null) return 0
        if (connectionId ==-1) return 0
        val database: SQLiteDatabase = DatabaseHelper.openWritableDatabase(database) ?: return 0
        var affectRow = 0
        try {
            DatabaseHelper.beginTransactionSafely(database)
            val values = toContentValues(info)
            values.put(TransferFileTable.Columns.CONNECTION_ID.colName, connectionId)
            database.insert("bilink_transfer", "", values)
            affectRow = 1
            database.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            DatabaseHelper.endTransactionSafely(database)
        }
        return affectRow
    }

    /**
     * Issues one delete per connection id and sums the rows removed. The deletes aren't grouped in
     * a transaction, so if one throws, earlier deletes stay applied and 0 is returned. A duplicate
     * id adds nothing on its second pass, because its rows are already gone.
     */
    fun deleteTransferFiles(connectIds: List<Int>): Int {
        if(connectIds.isEmpty()) {
            return 0
        }
        try{
            val database: SQLiteDatabase = DatabaseHelper.openWritableDatabase(database) ?: return 0
            var affectRow = 0
            connectIds.forEach {
                affectRow += database.delete("bilink_transfer","${TransferFileTable.Columns.CONNECTION_ID.colName}=?", arrayOf(it.toString()))
            }
            return affectRow
        }catch (e: Exception){
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Reads fields by column position, so it needs a cursor holding every column in table order.
     * The status column becomes errorCode, and md5Check is true only when the stored value is 1.
     * Finished size and both CRC32 columns aren't read back.
     */
    private fun readTransferFileInfo(cursor: Cursor): BiLinkTransferFileInfo {
        val info = BiLinkTransferFileInfo()
        info.filePathTag = cursor.getString(TransferFileTable.Columns.FILE_PATH_TAG.index)
        info.filename = cursor.getString(TransferFileTable.Columns.FILE_NAME.index)
        info.filepath = cursor.getString(TransferFileTable.Columns.FILE_PATH.index)
        info.size = cursor.getLong(TransferFileTable.Columns.SIZE.index)
        info.jobId = cursor.getString(TransferFileTable.Columns.JOB_ID.index)
        info.indexId = cursor.getInt(TransferFileTable.Columns.INDEX_ID.index)
        info.destDir = cursor.getString(TransferFileTable.Columns.DEST_DIR.index)
        info.sourceDir = cursor.getString(TransferFileTable.Columns.SOURCE_DIR.index)
        info.md5 = (cursor.getString(TransferFileTable.Columns.MD5.index))
        info.md5Check = (cursor.getInt(TransferFileTable.Columns.MD5_CHECK.index) == 1)
        info.type = cursor.getInt(TransferFileTable.Columns.TYPE.index)
        info.extraInfo = cursor.getString(TransferFileTable.Columns.EXTRA_INFO.index)
        info.errorCode = (cursor.getInt(TransferFileTable.Columns.STATUS.index))
        return info
    }

    /**
     * Leaves out id, which SQLite assigns, and connection id, which insertTransferFile adds.
     */
    private fun toContentValues(info: BiLinkTransferFileInfo): ContentValues {
        val values = ContentValues()
        values.put(TransferFileTable.Columns.FILE_PATH_TAG.colName, info.filePathTag)
        values.put(TransferFileTable.Columns.FILE_NAME.colName, info.filename)
        values.put(TransferFileTable.Columns.SIZE.colName, info.size)
        values.put(TransferFileTable.Columns.JOB_ID.colName, info.jobId)
        values.put(TransferFileTable.Columns.INDEX_ID.colName, info.indexId)
        values.put(TransferFileTable.Columns.MD5.colName, info.md5)
        // ContentValues stores a Boolean as 1 or 0 when inserted, which matches the == 1 test on
        // read.
        values.put(TransferFileTable.Columns.MD5_CHECK.colName, info.md5Check)
        values.put(TransferFileTable.Columns.TYPE.colName, info.type)
        values.put(TransferFileTable.Columns.STATUS.colName, info.errorCode)
        values.put(TransferFileTable.Columns.EXTRA_INFO.colName, info.extraInfo)
        // A zero errorCode counts the file as fully transferred. Size 2048 with errorCode 0 stores
        // 2048, while any other code, say 3, stores 0.
        val finishedSize = if ( info.errorCode ==0){
            info.size
        }else{
            0L
        }
        values.put(TransferFileTable.Columns.FINISHED_SIZE.colName, finishedSize)
        values.put(TransferFileTable.Columns.CRC32.colName, info.crc32)
        values.put(TransferFileTable.Columns.CRC32_CHECK.colName, info.crc32Check)

        values.put(TransferFileTable.Columns.DEST_DIR.colName, info.destDir)
        // File path and source dir are always stored empty, whatever the info holds, so
        // readTransferFileInfo returns them as empty strings.
        values.put(TransferFileTable.Columns.FILE_PATH.colName, "")
        values.put(TransferFileTable.Columns.SOURCE_DIR.colName, "")
        return values
    }
}
