/*
 * Stores pending telemetry records in one SQLite table, one row per record, keyed by a
 * dash-separated string of type, retry count and a long, with the record's JSON kept as text. A
 * single shared helper opens the writable database once; if that fails, the insert, read and
 * delete methods return false or an empty list. Inserts check type, retry count and a 4 MB size
 * cap, batches run in one transaction, and getAllData reads everything back while deleting rows
 * whose key does not parse or whose age exceeds the cache period. All data methods are
 * synchronized on the helper, so they run one at a time.
 */
package com.tencent.galileo.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.galileo.android.sdk.Constant;
import com.tencent.galileo.android.sdk.logger.GalileoLogger;
import com.tencent.galileo.model.DBData;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * General SQLite database methods.
 */
public class GalileoDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "GalileoDBHelper";

    // Database information
    private static final String DATABASE_NAME = "galileo_data_db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "GalileoDataTable";
    private static final String COL_DATA_KEY = "data_key";
    private static final String COL_DATA_VALUE = "data_value";
    private static volatile GalileoDBHelper sInstance = null;
    /**
     * Opened once by initDB and kept open for the life of the helper; null means opening failed.
     */
    private SQLiteDatabase mDB;

    private GalileoDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        initDB();
    }


    // Init DB
    private void initDB() {
        if (mDB != null) {
            return;
        }

        try {
            mDB = getWritableDatabase();
        } catch (Throwable e) {
            e.printStackTrace();
            // If opening throws, mDB stays null and the data methods return false or an empty list
            // instead of failing.
            if (mDB != null) {
                mDB.close();
            }
        }
    }


    /**
     * Creates and returns the shared helper instance.
     *
     * @param context: context
     * @return helper
     */
    public static GalileoDBHelper getInstance(Context context) {
        // Double-checked locking on the class with a volatile field; the context is used only by
        // the first call, and later calls return the same helper whatever context they pass.
        if (sInstance == null) {
            synchronized (GalileoDBHelper.class) {
                if (sInstance == null) {
                    sInstance = new GalileoDBHelper(context);
                }
            }
        }
        return sInstance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        try {
            // No column is unique, so several rows can share a data_key, and deleteData removes
            // every row with a matching key.
            String signData = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_DATA_KEY + " TEXT, "
                    + COL_DATA_VALUE + " TEXT )";
            db.execSQL(signData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    // Insert a single data.
    public synchronized boolean insertData(DBData data) {
        if (mDB == null) {
            return false;
        }
        GalileoLogger.i(TAG, "insertData() begin, key=" + data.getDBKey());
        boolean isSuccess = false;
        // Rejects null data, types not in Constant.ALLOWED_TYPES and negative retry counts before
        // the size check, so nothing is written for them.
        if (!checkDataFormat(data)){
            GalileoLogger.i(TAG, "Data format wrong!");
            return isSuccess;
        } else if (isJSONObjectSizeExceeded(data.getObservableData())) {
            GalileoLogger.i(TAG, "JSONObjectSizeExceeded!");
            return isSuccess;
        }
        try {
            String dataValue = data.getObservableData().toString();
            ContentValues values = new ContentValues();
            values.put(COL_DATA_KEY, data.getDBKey());
            values.put(COL_DATA_VALUE, dataValue);
            // insert returns -1 on failure, otherwise the new row id.
            if (mDB.insert(TABLE_NAME, null, values) != -1) {
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GalileoLogger.i(TAG, "insertData() end, isSuccess=" + isSuccess);
        return isSuccess;
    }

    private boolean checkDataFormat(DBData data) {
        if (data == null) {
            return false;
        }
        boolean typeVerify = Constant.ALLOWED_TYPES.contains(data.getType());
        boolean timesVerify = data.getRetryTimes() >= 0;
        return typeVerify && timesVerify;
    }

    // Insert multiple pieces of data.
    public synchronized boolean insertData(CopyOnWriteArrayList<DBData> dataList) {
        if (mDB == null) {
            return false;
        }
        boolean isSuccess = false;
        if (dataList == null || dataList.size() == 0) {
            // A null or empty list counts as success without touching the database.
            return true;
        }
        try {
            // Each row goes through the single-record insertData, which re-enters this object's
            // lock; the transaction makes the batch one commit.
            mDB.beginTransaction();
            GalileoLogger.i(TAG, "insertMutiData() begin, dataMap.size=" + dataList.size());
            boolean allInserted = true;
            for (DBData data: dataList) {
                if (!insertData(data)) {
                    allInserted = false;
                }
            }
            // Marked successful even when some records were rejected, so accepted rows are
            // committed and only the return value reports the rejects; an exception skips this
            // line and endTransaction rolls the batch back.
            mDB.setTransactionSuccessful();
            isSuccess = allInserted;
        } catch (Exception e) {

        } finally {
            endAndCloseDB();
        }
        GalileoLogger.i(TAG, "insertMutiData() end, isSuccess=" + isSuccess);
        return isSuccess;
    }

    /**
     * Only ends the current transaction, committing or rolling back depending on
     * setTransactionSuccessful; the database stays open for later calls.
     */
    private void endAndCloseDB() {
        try {
            mDB.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // Query all data; invalid or expired entries are deleted
    public synchronized CopyOnWriteArrayList<DBData> getAllData(int cachePeriod) {
        if (mDB == null) {
            return new CopyOnWriteArrayList<DBData>();
        }

        CopyOnWriteArrayList<DBData> dataList = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<String> deleteKeys = new CopyOnWriteArrayList<String>();
        Cursor cursor = null;
        // Taken once before the scan so every row is aged against the same moment.
        long nowTime = System.currentTimeMillis();
        try {
            GalileoLogger.i(TAG, "getAllData() begin");
            cursor = mDB.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            if (cursor.moveToFirst()) {
                do {
                    String key = cursor.getString(cursor.getColumnIndex(COL_DATA_KEY));
                    // Keys that do not parse are only queued here and are deleted after the cursor
                    // is closed.
                    if (!checkDBKey(key)) {
                        deleteKeys.add(key);
                        continue;
                    }
                    DBData data = convertKeyToDBData(key);
                    long difference = nowTime - data.getExportTime();
                    // Integer division truncates to whole days: with cachePeriod 7, a row 7.9 days
                    // old gives 7 and is kept, while one 8.5 days old gives 8 and is removed.
                    long dayDifference = difference / (24 * 60 * 60 * 1000);
                    if (dayDifference > cachePeriod) {
                        deleteKeys.add(key);
                        continue;
                    }

                    String value = cursor.getString(cursor.getColumnIndex(COL_DATA_VALUE));
                    // A value that is not valid JSON is skipped but not queued, so its row stays
                    // in the table and is read again next time.
                    try {
                        data.setObservableData(new JSONObject(value));
                        dataList.add(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Runs after the cursor is closed; deleteData takes the same lock again, which is allowed
        // because the lock is reentrant.
        deleteData(deleteKeys.toArray(new String[deleteKeys.size()]));
        aggregateData(dataList);
        GalileoLogger.i(TAG, "getAllData() end, dataList.size=" + dataList.size());
        return dataList;
    }


    private boolean checkDBKey(String DBKey) {
        // A valid key has exactly three dash-separated parts: an allowed type, a non-negative int
        // and a long, as in <type>-2-1234.
        String[] split = DBKey.split("-");
        if (split.length != 3) {
            return false;
        }

        String type = split[0];
        if (!Constant.ALLOWED_TYPES.contains(type)) {
            return false;
        }

        int retryTimes;
        try {
            retryTimes = Integer.parseInt(split[1]);
        } catch (NumberFormatException e) {
            return false;
        }
        if (retryTimes < 0) {
            return false;
        }
        try {
            Long.parseLong(split[2]);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }
    /**
     * Hook for merging reported data; currently does nothing.
     *
     * @param dataList: data list
     */
    private void aggregateData(CopyOnWriteArrayList<DBData> dataList) {

    }

    private DBData convertKeyToDBData(String dbKey) {
        // Relies on the key having passed checkDBKey; a key that does not parse would throw here.
        String[] split = dbKey.split("-");
        return new DBData(split[0], Integer.parseInt(split[1]), Long.parseLong(split[2]));
    }

    // Clean up multiple pieces of data
    public synchronized boolean deleteData(String[] keyArray) {
        if (mDB == null) {
            return false;
        }
        boolean isSuccess = false;
        if (keyArray == null || keyArray.length == 0) {
            return true;
        }
        try {
            GalileoLogger.i(TAG, "deleteDataList() begin, keyArray=" + Arrays.toString(keyArray));
            // All deletes share one transaction, and only the count from the last key is compared
            // with -1 to decide the result.
            mDB.beginTransaction();
            int deleteResult = 0;
            for (String key: keyArray) {
                deleteResult = mDB.delete(TABLE_NAME, COL_DATA_KEY + " = ?", new String[]{key});
            }
            mDB.setTransactionSuccessful();
            if (deleteResult != -1) {
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endAndCloseDB();
        }
        GalileoLogger.i(TAG, "deleteData() end, isSuccess=" + isSuccess);
        return isSuccess;
    }

    // Empty the table.
    public synchronized boolean deleteAllData() {
        if (mDB == null) {
            return false;
        }
        boolean isSuccess = false;
        try {
            GalileoLogger.i(TAG, "deleteAllData() begin");
            // Runs outside a transaction; a null where clause removes every row.
            int result = mDB.delete(TABLE_NAME, null, null);
            if (result != -1) {
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GalileoLogger.i(TAG, "deleteAllData() end, isSuccess=" + isSuccess);
        return isSuccess;
    }

    /**
     * Checks whether the serialized object exceeds the size limit.
     * @param jsonObject: field
     * @return boolean: true=beyond the limit/false=not beyond the limit
     */
    private boolean isJSONObjectSizeExceeded(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        double jsonObjectSize = 0;

        try {
            // Size is the byte length of the JSON text in the platform default charset divided by
            // 1,048,576; for example 5,000,000 bytes gives about 4.77 and is rejected as over 4.
            // If serializing throws, the size stays 0 and the object is accepted.
            jsonObjectSize = jsonObject.toString().getBytes().length / 1048576.0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        GalileoLogger.i(TAG, "jsonObjectSize=" + jsonObjectSize + "MB");
        return jsonObjectSize > 4;
    }


}
