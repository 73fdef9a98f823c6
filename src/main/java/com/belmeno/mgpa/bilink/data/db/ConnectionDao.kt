/*
 * Reads, inserts and prunes rows of the bilink_connection table through the shared DatabaseHelper.
 * Every method opens the writable database with DatabaseHelper.openWritableDatabase and turns a
 * missing database or a thrown exception into a fallback result (0, an empty list or -1) instead
 * of propagating it. The time-window queries and the delete each compute a cutoff as the current
 * time minus the given span. They compare that cutoff with the timestamp column, which
 * transformUsbDevice fills with the insertion time, so rows are aged by when they were written.
 */
package com.belmeno.mgpa.bilink.data.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.base.IoUtils

class ConnectionDao (private val database: DatabaseHelper) {

    private val logTag =  "[BiLink]|[DataBase]"

    /**
     * The query returns a single column, so reading it at CONNECTION_ID.index (0) picks up the
     * maximum id.
     */
    private val maxConnectionIdSql = """
            SELECT MAX("${ConnectionTable.Columns.CONNECTION_ID.colName}") 
            FROM bilink_connection;
        """.trimIndent()

    private val oldConnectionIdsSql =  """
            SELECT ${ConnectionTable.Columns.CONNECTION_ID.colName}
            FROM bilink_connection
            WHERE ${ConnectionTable.Columns.TIMESTAMP.colName} < ?;
        """.trimIndent()

    /**
     * The bound is passed as a string, and the timestamp column's numeric affinity makes SQLite
     * convert it to a number before comparing.
     */
    private val recentConnectionIdsSql =  """
            SELECT ${ConnectionTable.Columns.CONNECTION_ID.colName}
            FROM bilink_connection
            WHERE ${ConnectionTable.Columns.TIMESTAMP.colName} >= ?;
        """.trimIndent()

    private val maxConnectionIdByUuidSql = """
            SELECT MAX("${ConnectionTable.Columns.CONNECTION_ID.colName}")
            FROM bilink_connection
            WHERE ${ConnectionTable.Columns.DEVICE_UUID.colName} = ?;
        """.trimIndent()
    /**
     * Returns the highest connection id, or 0 when the database can't be opened or the query
     * throws.
     */
    fun queryMaxConnectionId(): Int {
        var ret: Int = 0
        var cursor: Cursor? = null
        try {
            val db: SQLiteDatabase = DatabaseHelper.openWritableDatabase(database) ?: return ret
            cursor = db.rawQuery(maxConnectionIdSql,null)
            if (cursor != null && cursor.moveToNext()) {
                ret = cursor.getInt(ConnectionTable.Columns.CONNECTION_ID.index)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            IoUtils.closeQuietly(cursor)
        }
        return ret
    }

    /**
     * Collects ids of connections written within the last milliseconds. For example, with now at
     * 1,000,000 and milliseconds at 60,000, the cutoff is 940,000 and rows stamped 940,000 or
     * later are returned. An empty list on failure looks the same as no matches.
     */
    fun queryConnectionIdsSince(milliseconds: Long): List<Int> {
        val res: MutableList<Int> = ArrayList()
        var cursor: Cursor? = null
        try {
            val db: SQLiteDatabase = DatabaseHelper.openWritableDatabase(database) ?: return res
            val now = System.currentTimeMillis()
            val timestamp = now - milliseconds
            cursor = db.rawQuery(recentConnectionIdsSql, arrayOf(timestamp.toString()))
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val id: Int = cursor.getInt(ConnectionTable.Columns.CONNECTION_ID.index)
                    res.add(id)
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
     * Uses a strict less-than where queryConnectionIdsSince uses greater-or-equal. With the same
     * numbers, rows stamped below 940,000 are returned, so for one cutoff the two queries split
     * the rows without overlap.
     */
    fun queryConnectionIdsBefore(milliseconds: Long): List<Int> {
        val resid: MutableList<Int> = ArrayList()
        var cursor: Cursor? = null
        try {
            val db: SQLiteDatabase = DatabaseHelper.openWritableDatabase(database) ?: return resid
            val now = System.currentTimeMillis()
            val timestamp = now - milliseconds
            cursor = db.rawQuery(oldConnectionIdsSql, arrayOf(timestamp.toString()))
            while (cursor != null && cursor.moveToNext()) {
                val id: Int = cursor.getInt(ConnectionTable.Columns.CONNECTION_ID.index)
                resid.add(id)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            IoUtils.closeQuietly(cursor)
        }
        return resid
    }

    /**
     * Inserts one row inside a transaction and returns SQLiteDatabase.insert's row id, which is -1
     * if the insert fails without throwing. A null device, an unopened database or a thrown
     * exception returns 0.
     */
    fun insertConnection(usbDevice: BiLinkDevice?): Long {
        if (usbDevice == null) return 0
        // The argument still refers to the helper property, because the local val of the same name
        // isn't in scope inside its own initializer.
        val database: SQLiteDatabase =
            DatabaseHelper.openWritableDatabase(database) ?: return 0
        var ret: Long = 0
        try {
            DatabaseHelper.beginTransactionSafely(database)
            val values: ContentValues = transformUsbDevice(usbDevice)
            ret = database.insert("bilink_connection", null, values)
            database.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
            ret = 0
        } finally {
            DatabaseHelper.endTransactionSafely(database)
        }
        return ret
    }

    /**
     * Stores empty strings for null text fields and stamps the row with the current time, which is
     * the value the time-window queries and the delete compare against.
     */
    private fun transformUsbDevice(usbDevice: BiLinkDevice):ContentValues{
        val values = ContentValues()
        values.put(ConnectionTable.Columns.DEVICE_NAME.colName, usbDevice.name?:"")
        values.put(ConnectionTable.Columns.DEVICE_UUID.colName, usbDevice.uuid?:"")
        values.put(ConnectionTable.Columns.WIFI_ADDRESS.colName, usbDevice.wifiAddress?:"")
        values.put(ConnectionTable.Columns.BLE_ADDRESS.colName, usbDevice.bleAddress?:"")
        values.put(ConnectionTable.Columns.TYPE.colName, usbDevice.type)
        values.put(ConnectionTable.Columns.TIMESTAMP.colName, System.currentTimeMillis())
        return values
    }

    /**
     * Deletes rows stamped before now minus milliseconds and returns the count removed, or -1 when
     * the database can't be opened or the delete throws. Transfer rows for these connections stay
     * in bilink_transfer. Their ids must be gathered with queryConnectionIdsBefore before this
     * call, because afterwards the rows are gone.
     */
    fun deleteConnectionsBefore(milliseconds: Long): Int {
        try {
            val db: SQLiteDatabase = DatabaseHelper.openWritableDatabase(database) ?: return -1
            val now = System.currentTimeMillis()
            val timestamp = now - milliseconds
            return db.delete("bilink_connection", "${ConnectionTable.Columns.TIMESTAMP.colName} < ?", arrayOf(timestamp.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }
}
