package com.tencent.grobot.nb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.nb.model.NBStoreModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The page's local message store: one SQLite table of (key, timestamp, value) in grobot_nb.db, the
 * key naming the account and group. A message saved again with the same key and timestamp replaces
 * the stored one.
 */
public class NBDataTabel {
    private static final String DB_NAME = "grobot_nb.db";
    private static final String TABLE = "nb_store";
    private static final int DB_VERSION = 1;
    private static Helper sHelper;

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (store_key TEXT NOT NULL, timestamp INTEGER NOT NULL, value TEXT,"
                    + " PRIMARY KEY (store_key, timestamp))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase db() {
        if (sHelper == null) {
            sHelper = new Helper(GRobotApplication.self().getApplicationContext());
        }
        return sHelper.getWritableDatabase();
    }

    /**
     * The newest count messages of key older than timeStamp (all newest ones when timeStamp is 0 or
     * less), oldest first.
     */
    public ArrayList<NBStoreModel> getDatasFromDB(String key, long timeStamp, int count) {
        ArrayList<NBStoreModel> stores = new ArrayList<>();
        long before = timeStamp > 0 ? timeStamp : Long.MAX_VALUE;
        try (Cursor cursor = db().query(TABLE, new String[]{"timestamp", "value"}, "store_key = ? AND timestamp < ?",
                new String[]{key, String.valueOf(before)}, null, null, "timestamp DESC", String.valueOf(Math.max(count, 0)))) {
            while (cursor.moveToNext()) {
                NBStoreModel store = new NBStoreModel();
                store.timestamp = cursor.getLong(0);
                store.value = cursor.getString(1);
                stores.add(store);
            }
        }
        Collections.reverse(stores);
        return stores;
    }

    public void saveDatasToDB(String key, List<NBStoreModel> stores) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (NBStoreModel store : stores) {
                ContentValues values = new ContentValues();
                values.put("store_key", key);
                values.put("timestamp", store.timestamp);
                values.put("value", store.value);
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes the message of timeStamp of this account, in whichever group (key account_group) it was saved. */
    public void deleteData(String accountId, long timeStamp) {
        String keyPrefix = accountId + "_";
        db().delete(TABLE, "substr(store_key, 1, length(?)) = ? AND timestamp = ?", new String[]{keyPrefix, keyPrefix, String.valueOf(timeStamp)});
    }
}
