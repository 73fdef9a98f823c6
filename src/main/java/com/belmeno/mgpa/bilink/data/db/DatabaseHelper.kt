/*
 * Opens the bilink SQLite database and creates the connection and transfer tables on first open.
 * Static wrappers turn exceptions from opening the database, or from beginning or ending a
 * transaction, into a printed stack trace. The DAOs call openWritableDatabase before every
 * operation and bracket inserts with beginTransactionSafely and endTransactionSafely.
 */
package com.belmeno.mgpa.bilink.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 *
 * |---- bilink_connection (id, device_name, device_uuid, wifi_address, ble_address, type, timestamp)
 *
 * |---- bilink_transfer (id, connection_id, job_id, index_id, filename, file_path, file_path_tag, sourceDir, destDir, md5, md5Check, size, finished_size, type, status, extra_info, crc32, crc32_check)
 */

class DatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {


    companion object {
        const val DATABASE_VERSION = 1
        const val DATABASE_NAME = "bilink"

        /**
         * Returns null instead of throwing when the database can't be opened. The first read of
         * writableDatabase runs onCreate.
         */
        fun openWritableDatabase(helper: DatabaseHelper): SQLiteDatabase? {
            return try {
                helper.writableDatabase
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        fun endTransactionSafely(database: SQLiteDatabase?) {
            if (database != null) {
                try {
                    database.endTransaction()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        fun beginTransactionSafely(database: SQLiteDatabase?) {
            if (database != null) {
                try {
                    database.beginTransaction()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        createTables(db)
    }

    /**
     * Left empty, so raising DATABASE_VERSION changes no existing schema. Tables are created only
     * through onCreate, which runs when the database doesn't exist yet.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    private fun createTables(db: SQLiteDatabase) {
        ConnectionTable.createTable(db)
        TransferFileTable.createTable(db)
    }
}
