/*
 * Defines the bilink_connection schema and creates the table. Each column's index is its position
 * in the CREATE statement, and ConnectionDao reads cursor values by that index, so reordering the
 * entries or the columns on only one side breaks those reads.
 */
package com.belmeno.mgpa.bilink.data.db

import android.database.sqlite.SQLiteDatabase

object ConnectionTable {

    enum class Columns(val index:Int, val colName:String) {
        CONNECTION_ID(0, "id"),
        DEVICE_NAME(1, "device_name"),
        DEVICE_UUID(2, "device_uuid"),
        WIFI_ADDRESS(3, "wifi_address"),
        BLE_ADDRESS(4, "ble_address"),
        TYPE(5,"type"),
        TIMESTAMP(6, "timestamp")
    }


    fun createTable(db: SQLiteDatabase) {
        try {
             val sql = """
            CREATE TABLE IF NOT EXISTS bilink_connection (
            ${Columns.CONNECTION_ID.colName} INTEGER PRIMARY KEY AUTOINCREMENT,
            ${Columns.DEVICE_NAME.colName} TEXT,
            ${Columns.DEVICE_UUID.colName} TEXT,
            ${Columns.WIFI_ADDRESS.colName} TEXT,
            ${Columns.BLE_ADDRESS.colName} TEXT,
            ${Columns.TYPE.colName} INTEGER,
            ${Columns.TIMESTAMP.colName} LONG
        );
        """.trimIndent()
            // Exceptions are only printed, so onCreate finishes even if the table wasn't created.
            db.execSQL(sql)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
