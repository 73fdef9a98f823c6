/*
 * Persists download tasks and their byte-range slices in a local SQLite database and turns rows
 * back into task objects. A single shared instance is built through initAndGetInstance. Tasks
 * travel as ContentValues built by task2ContentValues and come back through cursor2Task, with both
 * converters shaping the object. Reads go through the generic query method, driven by small
 * cursor-query objects that supply the table, selection, arguments, order and row mapping.
 * Single-column updates can run on the caller's thread or be posted to one background thread. New
 * task ids come from a counter seeded once from the largest stored id.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.elriren.apollo.dolphin4tgpa.downloader.DetectResult;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadErrorDetail;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadInfo;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadPriority;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadStatus;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadType;
import com.elriren.apollo.dolphin4tgpa.downloader.OnlyForTest;
import com.elriren.apollo.dolphin4tgpa.downloader.PauseReason;
import com.elriren.apollo.dolphin4tgpa.downloader.core.DownloadTask;
import com.elriren.apollo.dolphin4tgpa.downloader.core.IDownloadTaskConverter;
import com.elriren.apollo.dolphin4tgpa.downloader.core.NetworkPolicy;
import com.elriren.apollo.dolphin4tgpa.downloader.extension.IExtensionDownloadTaskConverter;
import com.elriren.apollo.dolphin4tgpa.downloader.slice.DownloadSlice;
import com.elriren.apollo.dolphin4tgpa.downloader.slice.DownloadSliceUtils;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DLogger;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载数据库实现
 */
public final class DownloadDBStore extends SQLiteOpenHelper implements IDownloadDBStore {

    /**
     * Passed to SQLiteOpenHelper as the database file name, so every instance opens the same file.
     */
    private static final String DB_NAME = "sgame_downloader";
    /**
     * The version handed to SQLiteOpenHelper; raising it calls onUpgrade, which here only logs, so
     * any schema change would need real migration code there.
     */
    private static final int CUR_DB_VERSION = 1;
    private static final String TAG = "TKD_DOWN::DownDBStore";
    /**
     * Seed for the id counter when no stored maximum is available; the first task then gets
     * 1000025 because newDownloadTask calls incrementAndGet before using the value.
     */
    private static final int DEFAULT_START_TASK_ID = 1000024;
    /**
     * Sentinel meaning the id counter has not been seeded yet; initTaskIdCreatorIfNeed compares
     * against it.
     */
    private static final int ILLEGAL_TASK_ID = -1024;
    /**
     * Yields one row even on an empty table, holding NULL in that case, which is why the reader
     * checks isNull before trusting the value.
     */
    private static final String SQL_MAX_ID = "SELECT MAX(" + DownloadTable.Columns.TASK_ID.name + ") FROM "
            + DownloadTable.TABLE_NAME + ";";
    private final Context mAppContext;
    private final IDownloadTaskConverter mTaskConverter;
    private final IExtensionDownloadTaskConverter mExtensionTaskConverter;
    /**
     * One background thread, created and started in the constructor, that runs asynchronous column
     * updates one after another in the order they were posted.
     */
    private DownloadDBThreadHandler mDbThreadHandler;
    private static DownloadDBStore sInstance;
    /**
     * Holds the last id handed out; starts at the sentinel and is filled on the first call to
     * newDownloadTask.
     */
    private AtomicInteger mTaskIdCreator = new AtomicInteger(ILLEGAL_TASK_ID);

    private DownloadDBStore(Context context,
                            IDownloadTaskConverter downloadTaskConverter,
                            IExtensionDownloadTaskConverter extensionDownloadTaskConverter) {
        // Opening is lazy: SQLiteOpenHelper creates or opens the file only on the first
        // getWritableDatabase call, which happens in getDB.
        super(context, DB_NAME, null, CUR_DB_VERSION);
        // Keeps the application context, which newDownloadTask passes to the task converter.
        mAppContext = context.getApplicationContext();
        mDbThreadHandler = new DownloadDBThreadHandler();
        this.mTaskConverter = downloadTaskConverter;
        this.mExtensionTaskConverter = extensionDownloadTaskConverter;
    }

    /**
     * Synchronized so concurrent first callers share one instance; once it exists, later calls
     * return it and ignore the arguments they pass.
     */
    public static synchronized IDownloadDBStore initAndGetInstance(Context context,
                                                                   IDownloadTaskConverter downloadTaskConverter,
                                                                   IExtensionDownloadTaskConverter extensionDownloadTaskConverter) {
        if (sInstance == null) {
            sInstance = new DownloadDBStore(context, downloadTaskConverter, extensionDownloadTaskConverter);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DLogger.d(TAG, "[CREATE_DB]");
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs, so a raised version keeps the existing tables and rows unchanged.
        DLogger.d(TAG, "[UPDATE_DB] called with: db = [" + db + "], oldVersion = [" + oldVersion + "], newVersion = [" + newVersion + "]");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overridden so that opening a database written by a newer version only logs;
        // SQLiteOpenHelper's default here throws.
        DLogger.d(TAG, "[DOWN_DB] called with: db = [" + db + "], oldVersion = [" + oldVersion + "], newVersion = [" + newVersion + "]");
    }

    /**
     * Runs only from onCreate, inside the helper's creation step, so all three tables appear
     * together the first time the file is made.
     */
    private void createTable(SQLiteDatabase db) {
        DLogger.d(TAG, "createNewDownloadTable");
        DownloadSliceTable.createTable(db);
        DownloadTable.createTable(db);
        DownloadExtTable.createTable(db);
    }

    /**
     * Get Database.
     *
     * @return the writable database, or null if it cannot be opened
     */
    private SQLiteDatabase getDB() {
        // Any opening failure is printed and turned into null; every caller checks for null and
        // then does nothing or returns an empty result.
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return db;
    }

    /**
     * Insert to database.
     *
     * @param table   table name
     * @param values  the data values
     * @return number of non-null rows handed to insert
     */
    private long insertToDB(String table, List<ContentValues> values) {
        if ((null == values) || values.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = getDB();
        if (null == db) {
            return 0;
        }
        long res = 0;
        // All rows go into one transaction: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row in the batch.
        beginTransaction(db);
        try {
            for (ContentValues value : values) {
                if (null != value) {
                    db.insert(table, null, value);
                    // Counts rows handed to insert, so the returned number can be higher than the
                    // rows kept if insert reports a failure or the batch is rolled back.
                    res++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
        }
        return res;
    }

    /**
     * begin transaction
     *
     * @param db database
     */
    private void beginTransaction(SQLiteDatabase db) {
        // A failure here is only printed; the caller then goes on and inserts anyway.
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * end transaction
     *
     * @param db database
     */
    private void endTransaction(SQLiteDatabase db) {
        try {
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the row count reported by update, or 0 when the values are null, the database cannot
     * be opened or the update throws. The where clause is used as given, with no bound arguments.
     */
    private long updateToDB(String table, ContentValues value, String whereClause) {
        if (null == value) {
            return 0;
        }
        SQLiteDatabase db = getDB();
        if (null == db) {
            return 0;
        }
        int res = 0;
        try {
            // Passing an empty ContentValues reaches this call; any exception it raises is caught
            // just below and the result is 0.
            res = db.update(table, value, whereClause, null);
        } catch (Exception e) {
            e.printStackTrace();
            res = 0;
        }
        return res;
    }
    private int deleteFromDB(String table, String selection) {
        return deleteFromDB(table, selection, null);
    }

    /**
     * delete from db with selection and selection args
     *
     * @param table         table
     * @param selection     where clause
     * @param selectionArgs where clause args
     * @return delete count
     */
    private int deleteFromDB(String table, String selection, String[] selectionArgs) {
        // Returns the number of rows deleted, or 0 when the database cannot be opened or the
        // delete throws.
        SQLiteDatabase db = getDB();
        if (null == db) return 0;
        try {
            return db.delete(table, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public <T> List<T> query(ICursorQuery<T> cursorQuery) {
        Cursor cursor = null;
        List<T> resultList = new ArrayList<>();
        SQLiteDatabase db = getDB();
        if (null == db) {
            return resultList;
        }
        try {
            cursor = db.query(cursorQuery.getTableName(), cursorQuery.getCursorColumns(),
                    cursorQuery.getQuerySelection(), cursorQuery.getQuerySelectionArg(),
                    null, null, cursorQuery.getOrderBy());
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    if (cursorQuery.onCursorItemFilter(cursor)) {
                        T result = cursorQuery.onCursorItemResult(cursor);
                        // Null results are dropped here; cursor2Task and cursor2Slice both return
                        // null to leave a row out.
                        if(result != null) {
                            resultList.add(result);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return resultList;
    }

    @Override
    public DownloadTask cursor2Task(Cursor cursor) {
        if (null == cursor) {
            return null;
        }
        int taskId = cursor.getInt(DownloadTable.Columns.TASK_ID.index);
        String url = cursor.getString(DownloadTable.Columns.URL.index);
        DownloadTask.Builder builder = mTaskConverter.newBuilder(this, taskId, url);
        if(builder == null) {
            return null;
        }
        int typeId = cursor.getInt(DownloadTable.Columns.TYPE.index);
        // Stored by ordinal in task2ContentValues, so reordering DownloadType constants would
        // change how existing rows are read back.
        DownloadType downloadType = DownloadType.intToDownloadType(typeId);
        builder.fileName(cursor.getString(DownloadTable.Columns.FILE_NAME.index))
                .folderPath(cursor.getString(DownloadTable.Columns.FOLDER_PATH.index))
                .cookie(cursor.getString(DownloadTable.Columns.COOKIE.index))
                .referer(cursor.getString(DownloadTable.Columns.REFERER.index))
                .packageName(cursor.getString(DownloadTable.Columns.PKG_NAME.index))
                .businessId(cursor.getString(DownloadTable.Columns.BUSINESS_ID.index))
                .priority(DownloadPriority.intToPriority(cursor.getInt(DownloadTable.Columns.DOWNLOAD_PRIORITY.index)))
                .fileMd5(cursor.getString(DownloadTable.Columns.FILE_MD5.index))
                .extra(cursor.getString(DownloadTable.Columns.EXTRA.index))
                .fileSize(cursor.getLong(DownloadTable.Columns.FILE_SIZE.index))
                .retryUrl(cursor.getString(DownloadTable.Columns.RETRY_URL.index))
                .networkPolicy(NetworkPolicy.intToNetworkPolicy(cursor.getInt(DownloadTable.Columns.NETWORK_POLICY.index)))
                .downloadType(downloadType)
                .downloadStatus(DownloadStatus.intToStatus(cursor.getInt(DownloadTable.Columns.STATUS.index)))
                .downloadedSize(cursor.getLong(DownloadTable.Columns.DOWNLOAD_SIZE.index))
                .progress(cursor.getInt(DownloadTable.Columns.PROGRESS.index))
                .pauseReason(PauseReason.intToPauseReason(cursor.getInt(DownloadTable.Columns.PAUSE_REASON.index)));
        int errorCode = cursor.getInt(DownloadTable.Columns.ERROR_CODE.index);
        // Zero is written by task2ContentValues when a task has no error detail, so a zero code
        // rebuilds the task without one.
        if (errorCode != 0) {
            builder.errorDetail(
                    new DownloadErrorDetail(
                            errorCode,
                            cursor.getString(DownloadTable.Columns.ERROR_MSG.index))
            );
        }
        builder.createTime((cursor.getLong(DownloadTable.Columns.CREATE_TIME.index)))
                .doneTime(cursor.getLong(DownloadTable.Columns.DONE_TIME.index))
                .remoteFileSize(cursor.getLong(DownloadTable.Columns.REMOTE_FILE_SIZE.index))
                .remoteMd5(cursor.getString(DownloadTable.Columns.REMOTE_MD5.index))
                .etag(cursor.getString(DownloadTable.Columns.E_TAG.index))
                .uniqueId(cursor.getString(DownloadTable.Columns.UNIQUE_ID.index))
                .tempFileName(cursor.getString(DownloadTable.Columns.TEMP_FILE_NAME.index))
                .detectResult(DetectResult.intToDetectResult(cursor.getInt(DownloadTable.Columns.DETECT_RESULT.index)))
                .realUrl(cursor.getString(DownloadTable.Columns.REAL_PATH.index))
                .runPath(cursor.getString(DownloadTable.Columns.RUN_PATH.index))
                .stage(cursor.getInt(DownloadTable.Columns.STAGE.index))
                .isPost(cursor.getInt(DownloadTable.Columns.IS_POST.index) == 1)
                .postData(cursor.getString(DownloadTable.Columns.POST_DATA.index))
                .summary(cursor.getString(DownloadTable.Columns.SUMMARY.index))
                .host(cursor.getString(DownloadTable.Columns.HOST.index))
                .extraMap(DownloadUtils.jsonString2Map(cursor.getString(DownloadTable.Columns.EXT_MAP.index)));
        // The extension converter has the last word and may return a different task object for
        // this download type.
        return mExtensionTaskConverter.convertDownloadTask(downloadType, builder.build());
    }

    @Override
    public DownloadTask newDownloadTask(DownloadInfo downloadInfo) {
        initTaskIdCreatorIfNeed();
        DownloadTask newDownloadTask =
                mExtensionTaskConverter.convertDownloadTask(
                        downloadInfo.downloadType,
                        mTaskConverter.newTask(mAppContext, this, mTaskIdCreator.incrementAndGet(), downloadInfo)
                );
        ContentValues newValue = task2ContentValues(newDownloadTask);
        List<ContentValues> values = new ArrayList<>();
        values.add(newValue);
        insertToDB(DownloadTable.TABLE_NAME, values);
        return newDownloadTask;
    }

    @Override
    public ContentValues task2ContentValues(DownloadTask downloadTask) {
        ContentValues values = new ContentValues();
        values.put(DownloadTable.Columns.TASK_ID.name, downloadTask.getTaskId());
        values.put(DownloadTable.Columns.URL.name, downloadTask.getUrl());
        values.put(DownloadTable.Columns.FILE_NAME.name, DownloadUtils.nullCheck(downloadTask.getFileName()));
        values.put(DownloadTable.Columns.FOLDER_PATH.name, DownloadUtils.nullCheck(downloadTask.getFolderPath()));
        values.put(DownloadTable.Columns.COOKIE.name, DownloadUtils.nullCheck(downloadTask.getCookie()));
        values.put(DownloadTable.Columns.REFERER.name, DownloadUtils.nullCheck(downloadTask.getReferer()));
        values.put(DownloadTable.Columns.PKG_NAME.name, DownloadUtils.nullCheck(downloadTask.getPackageName()));
        values.put(DownloadTable.Columns.BUSINESS_ID.name, DownloadUtils.nullCheck(downloadTask.getBusinessId()));
        // Read back by DownloadPriority.intToPriority, so getIndex and that method must agree on
        // the number.
        values.put(DownloadTable.Columns.DOWNLOAD_PRIORITY.name, downloadTask.getPriority().getIndex());
        values.put(DownloadTable.Columns.FILE_MD5.name, DownloadUtils.nullCheck(downloadTask.getFileMd5()));
        values.put(DownloadTable.Columns.NETWORK_POLICY.name, downloadTask.getNetworkPolicy().ordinal());
        values.put(DownloadTable.Columns.EXTRA.name, DownloadUtils.nullCheck(downloadTask.getExtra()));
        values.put(DownloadTable.Columns.FILE_SIZE.name, downloadTask.getFileSize());
        values.put(DownloadTable.Columns.RETRY_URL.name, DownloadUtils.nullCheck(downloadTask.getRetryUrl()));
        values.put(DownloadTable.Columns.TYPE.name, downloadTask.getDownloadType().ordinal());
        values.put(DownloadTable.Columns.STATUS.name, downloadTask.getDownloadStatus().ordinal());
        values.put(DownloadTable.Columns.DOWNLOAD_SIZE.name, downloadTask.getDownloadedSize());
        values.put(DownloadTable.Columns.PROGRESS.name, downloadTask.getProgress());
        values.put(DownloadTable.Columns.PAUSE_REASON.name, downloadTask.getPauseReason().ordinal());
        final DownloadErrorDetail errorDetail = downloadTask.getErrorDetail();
        if (errorDetail != null) {
            values.put(DownloadTable.Columns.ERROR_CODE.name, errorDetail.errCode);
            values.put(DownloadTable.Columns.ERROR_MSG.name, DownloadUtils.nullCheck(errorDetail.errMsg));
        } else {
            values.put(DownloadTable.Columns.ERROR_CODE.name, 0);
            values.put(DownloadTable.Columns.ERROR_MSG.name, "");
        }
        values.put(DownloadTable.Columns.CREATE_TIME.name, downloadTask.getCreateTime());
        values.put(DownloadTable.Columns.DONE_TIME.name, downloadTask.getDoneTime());
        values.put(DownloadTable.Columns.REMOTE_FILE_SIZE.name, downloadTask.getRemoteFileSize());
        values.put(DownloadTable.Columns.REMOTE_MD5.name, DownloadUtils.nullCheck(downloadTask.getRemoteMd5()));
        values.put(DownloadTable.Columns.E_TAG.name, DownloadUtils.nullCheck(downloadTask.getEtag()));
        values.put(DownloadTable.Columns.UNIQUE_ID.name, DownloadUtils.nullCheck(downloadTask.getUniqueId()));
        values.put(DownloadTable.Columns.TEMP_FILE_NAME.name, DownloadUtils.nullCheck(downloadTask.getTempFileName()));
        values.put(DownloadTable.Columns.DETECT_RESULT.name, downloadTask.getDetectResult().ordinal());
        values.put(DownloadTable.Columns.REAL_PATH.name, DownloadUtils.nullCheck(downloadTask.getRealUrl()));
        values.put(DownloadTable.Columns.RUN_PATH.name, DownloadUtils.nullCheck(downloadTask.getRunPath()));
        values.put(DownloadTable.Columns.STAGE.name, downloadTask.getStage());
        values.put(DownloadTable.Columns.IS_POST.name, downloadTask.isPostMethod() ? 1 : 0);
        values.put(DownloadTable.Columns.POST_DATA.name, DownloadUtils.nullCheck(downloadTask.getPostData()));
        values.put(DownloadTable.Columns.SUMMARY.name, DownloadUtils.nullCheck(downloadTask.getSummary()));
        values.put(DownloadTable.Columns.HOST.name, DownloadUtils.nullCheck(downloadTask.getHost()));
        // The extra map is stored as one JSON string and rebuilt by jsonString2Map when read.
        values.put(DownloadTable.Columns.EXT_MAP.name, DownloadUtils.map2JsonString(downloadTask.getExtraMap()));
        return values;
    }

    @Override
    public void updateDownloadTask(int taskId, ContentValues contentValues) {
        String clause = DownloadTable.Columns.TASK_ID.name + "=" + taskId;
        updateToDB(DownloadTable.TABLE_NAME, contentValues, clause);
    }

    @Override
    public void commitChange(final int taskId, final ColumnType columnType, final String columnName, final Object value, boolean isAsync) {
        if (isAsync) {
            mDbThreadHandler.runInLooper(new Runnable() {
                @Override
                public void run() {
                    updateDownloadTask(taskId, newContentValues(columnType, columnName, value));
                }
            });
        } else {
            updateDownloadTask(taskId, newContentValues(columnType, columnName, value));
        }
    }

    /**
     * The value must be the boxed type that matches columnType: Integer, Long or String. Any other
     * column type leaves the values empty, and updateToDB then does no update.
     */
    private ContentValues newContentValues(ColumnType columnType, String columnName, Object value) {
        ContentValues contentValues = new ContentValues(1);
        if (columnType == ColumnType.INT) {
            contentValues.put(columnName, (Integer) value);
        } else if (columnType == ColumnType.LONG) {
            contentValues.put(columnName, (Long) value);
        } else if (columnType == ColumnType.STRING) {
            contentValues.put(columnName, (String) value);
        }
        return contentValues;
    }

    @Override
    public void saveDownloadSlice(int taskId, List<DownloadSlice> downloadSlices) {
        String clause = DownloadSliceTable.Columns.TASK_ID.name + "=" + taskId;
        deleteFromDB(DownloadSliceTable.TABLE_NAME, clause);
        List<ContentValues> insertValues = new ArrayList<>();
        for (DownloadSlice slice : downloadSlices) {
            ContentValues values = new ContentValues();
            values.put(DownloadSliceTable.Columns.TASK_ID.name, taskId);
            values.put(DownloadSliceTable.Columns.SLICE_INDEX.name, slice.getIndex());
            values.put(DownloadSliceTable.Columns.RANGE_LEFT.name, slice.getRangeLeft());
            values.put(DownloadSliceTable.Columns.RANGE_RIGHT.name, slice.getRangeRight());
            insertValues.add(values);
        }
        insertToDB(DownloadSliceTable.TABLE_NAME, insertValues);
    }

    @Override
    public void updateSlice(int taskId, DownloadSlice slice) {
        // A slice row is identified by task id plus slice index. Only the two range bounds change.
        String clause = DownloadSliceTable.Columns.TASK_ID.name + "=" + taskId + " AND "
                + DownloadSliceTable.Columns.SLICE_INDEX.name + "=" + slice.getIndex();
        ContentValues values = new ContentValues();
        values.put(DownloadSliceTable.Columns.RANGE_LEFT.name, slice.getRangeLeft());
        values.put(DownloadSliceTable.Columns.RANGE_RIGHT.name, slice.getRangeRight());
        updateToDB(DownloadSliceTable.TABLE_NAME, values, clause);
    }

    @Override
    public void removeSlice(int taskId, DownloadSlice slice) {
        String clause = DownloadSliceTable.Columns.TASK_ID.name + "=" + taskId + " AND "
                + DownloadSliceTable.Columns.SLICE_INDEX.name + "=" + slice.getIndex();
        deleteFromDB(DownloadSliceTable.TABLE_NAME, clause);
    }

    @Override
    public void clearSlice(int taskId) {
        final String clause = DownloadSliceTable.Columns.TASK_ID.name + "=" + taskId;
        deleteFromDB(DownloadSliceTable.TABLE_NAME, clause);
    }

    @Override
    public List<DownloadTask> queryNeedResumeTaskList() {
        String selection =  DownloadTable.Columns.STATUS.name + "!=" + DownloadStatus.COMPLETE.ordinal()
                + " AND "
                + DownloadTable.Columns.STATUS.name + "!=" + DownloadStatus.FAILED.ordinal()
                + " AND "
                + DownloadTable.Columns.PAUSE_REASON.name + "!=" + PauseReason.MANUAL.ordinal();
        final String orderBy = DownloadTable.Columns.CREATE_TIME.name + " ASC";
        // Overrides the newest-first default of DownloadTaskCursorQuery so tasks resume in the
        // order they were created.
        return query(new DownloadTaskCursorQuery(selection){
            @Override
            public String getOrderBy() {
                return orderBy;
            }
        });
    }

    @Override
    public List<DownloadSlice> getDownloadSlice(int taskId) {
        final String selection = DownloadSliceTable.Columns.TASK_ID.name + "=" + taskId;
        return query(new DownloadSliceCursorQuery(selection));
    }

    /**
     * Seeds the counter once, from the largest stored task id or from the default. After that it
     * never reads the database again, so ids keep rising from there. It is not synchronized, so
     * two first calls at the same time can both seed it.
     */
    private void initTaskIdCreatorIfNeed() {
        if(mTaskIdCreator.get() == ILLEGAL_TASK_ID) {
            boolean needSetDefault = true;
            SQLiteDatabase db = getDB();
            if (db != null) {
                Cursor maxIdCursor = null;
                try {
                    maxIdCursor = db.rawQuery(SQL_MAX_ID, null);
                    if (null != maxIdCursor) {
                        // moveToFirst fails only if no row came back; isNull catches the
                        // empty-table case, where MAX yields NULL.
                        if (maxIdCursor.moveToFirst() && !maxIdCursor.isNull(0)) {
                            mTaskIdCreator.set(maxIdCursor.getInt(0));
                            needSetDefault = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (maxIdCursor != null) {
                        maxIdCursor.close();
                        maxIdCursor = null;
                    }
                }
            }

            // The default is used only when the database cannot be opened, the query throws, or no
            // stored maximum comes back.
            if(needSetDefault) {
                mTaskIdCreator.set(DEFAULT_START_TASK_ID);
            }
        }
    }

    @Override
    public DownloadTask queryDownload(String downloadUrl) {
        String selection = DownloadTable.Columns.URL.name + "=?";
        String[] args = {
                downloadUrl
        };
        return queryOneResult(selection, args);
    }

    @Override
    public DownloadTask queryDownload(int taskId) {
        String selection = DownloadTable.Columns.TASK_ID.name + "=" + taskId;
        return queryOneResult(selection, null);
    }

    @Override
    public List<DownloadTask> queryDownloadList() {
        String selection =  DownloadTable.Columns.STATUS.name +"!=" + DownloadStatus.DELETE.ordinal();
        return downloadTaskQuery(selection);
    }

    @Override
    public List<DownloadTask> queryDownloadList(String businessId) {
        if(TextUtils.isEmpty(businessId)) {
            return new ArrayList<>();
        }
        String selection = DownloadTable.Columns.BUSINESS_ID.name + "=?";
        final String[] args = {
                businessId
        };
        return queryDownloadList(selection, args);
    }

    /**
     * Runs a task query with bound arguments through an anonymous subclass that supplies them; the
     * result is newest first, from DownloadTaskCursorQuery.
     */
    private List<DownloadTask> queryDownloadList(String selection, final String[] args) {
        List<DownloadTask> downloadTaskList = query(new DownloadTaskCursorQuery(selection){
            @Override
            public String[] getQuerySelectionArg() {
                return args;
            }
        });
        return downloadTaskList;
    }

    @Override
    public void removeDownload(int taskId) {
        String deleteClause = DownloadTable.Columns.TASK_ID.name + "=" + taskId;
        deleteFromDB(DownloadTable.TABLE_NAME, deleteClause);
    }

    @Override
    public void removeDownload(String url) {
        String deleteClause = DownloadTable.Columns.URL.name + "=?";
        String[] args = {
                url
        };
        deleteFromDB(DownloadTable.TABLE_NAME, deleteClause, args);
    }

    /**
     * Returns the first row of a newest-first query, or null when nothing matches or the query
     * fails.
     */
    private DownloadTask queryOneResult(String selection, String[] selectionArgs) {
        List<DownloadTask> downloadTaskList = queryDownloadList(selection, selectionArgs);
        if (downloadTaskList.isEmpty()) {
            return null;
        }
        return downloadTaskList.get(0);
    }

    @Override
    public List<DownloadSlice> queryDownloadSlice(int taskId) {
        String selection = DownloadSliceTable.Columns.TASK_ID.name + "=" + taskId;
        return query(new DownloadSliceCursorQuery(selection));
    }

    @Override
    public List<DownloadSlice> slice(int taskId, long beginPos, long endPos, boolean isSupportMultiThread) {
        return DownloadSliceUtils.slice(taskId, beginPos, endPos, isSupportMultiThread);
    }

    /**
     * Reads columns by fixed index, so the cursor must cover every slice-table column in table
     * order.
     */
    private DownloadSlice cursor2Slice(Cursor cursor) {
        long leftRange = cursor.getLong(DownloadSliceTable.Columns.RANGE_LEFT.index);
        long rightRange = cursor.getLong(DownloadSliceTable.Columns.RANGE_RIGHT.index);
        // For example, a row with left 501 and right 500 yields null, and query() then drops it
        // from the result list; left 500 and right 500 still has its last byte to come.
        if (leftRange > rightRange) {
            // empty ranges are not returned
            return null;
        } else {
            int id = cursor.getInt(DownloadSliceTable.Columns.TASK_ID.index);
            int index = cursor.getInt(DownloadSliceTable.Columns.SLICE_INDEX.index);
            return new DownloadSlice(id, index, leftRange, rightRange);
        }
    }

    private List<DownloadTask> downloadTaskQuery(String selection) {
        return query(new DownloadTaskCursorQuery(selection));
    }

    @OnlyForTest
    private void clearAllData() {
        SQLiteDatabase db = getDB();
        if (null == db) {
            return;
        }
        String deleteTask = "delete from " + DownloadTable.TABLE_NAME;
        String deleteSlice = "delete from " + DownloadSliceTable.TABLE_NAME;
        db.execSQL(deleteTask);
        db.execSQL(deleteSlice);
    }

    /**
     * Shared defaults for the query objects: all columns, no ordering and every row accepted.
     * Subclasses supply the row mapping and the selection arguments.
     */
    private abstract static class SimpleCursorQuery<R> implements ICursorQuery<R> {
        private String mWhere;
        private String mTableName;

        SimpleCursorQuery(String where, String tableName) {
            mWhere = where;
            mTableName = tableName;
        }

        @Override
        public String getTableName() {
            return mTableName;
        }

        @Override
        public String getQuerySelection() {
            return mWhere;
        }

        @Override
        public String[] getCursorColumns() {
            // Null asks for every column, which the fixed column indexes in cursor2Task and
            // cursor2Slice depend on.
            return null;
        }

        @Override
        public String getOrderBy() {
            return null;
        }

        @Override
        public boolean onCursorItemFilter(Cursor cursor) {
            return true;
        }
    }

    /**
     * An inner class, not static, because its row mapping calls cursor2Task on the enclosing
     * store.
     */
    private class DownloadTaskCursorQuery extends SimpleCursorQuery<DownloadTask> {

        String[] selectArgs;

        DownloadTaskCursorQuery(String where) {
            this(where, null);
        }

        DownloadTaskCursorQuery(String where, String[] selectArgs) {
            super(where, DownloadTable.TABLE_NAME);
            this.selectArgs = selectArgs;
        }

        @Override
        public DownloadTask onCursorItemResult(Cursor cursor) {
            return cursor2Task(cursor);
        }

        @Override
        public String[] getQuerySelectionArg() {
            return selectArgs;
        }

        @Override
        public String getOrderBy() {
            // Newest first, so queryOneResult returns the most recently created match.
            return DownloadTable.Columns.CREATE_TIME.name + " DESC";
        }
    }


    /**
     * Takes no bound arguments, so the where text must already carry its values, as the id-based
     * selections here do. No ordering is set, so row order is whatever SQLite returns.
     */
    private class DownloadSliceCursorQuery extends SimpleCursorQuery<DownloadSlice> {

        DownloadSliceCursorQuery(String where) {
            super(where, DownloadSliceTable.TABLE_NAME);
        }

        @Override
        public DownloadSlice onCursorItemResult(Cursor cursor) {
            return cursor2Slice(cursor);
        }

        @Override
        public String[] getQuerySelectionArg() {
            return null;
        }
    }

    // background thread for asynchronous database updates
    private static class DownloadDBThreadHandler extends HandlerThread {
        private Handler mHandler;

        DownloadDBThreadHandler() {
            // start must run before getLooper, which blocks until the new thread has made its
            // looper; the handler built on it then runs each posted task on this thread.
            super("down_db", Process.THREAD_PRIORITY_BACKGROUND);
            start();
            mHandler = new Handler(getLooper());
        }

        /**
         * Posts the runnable to the queue; it runs later on the database thread, and any exception
         * it throws is not seen by the caller.
         */
        private void runInLooper(Runnable runnable) {
            mHandler.post(runnable);
        }
    }
}
