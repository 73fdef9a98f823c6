/*
 * Defines the main download table, one row per task, together with its column catalogue. Columns
 * lists every stored field in table order, each with a position and a SQL name. The list ends with
 * TAIL, a marker that createTable never adds as a column. createTable builds its statement from
 * the enum names, so the enum and the schema share one spelling.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class DownloadTable {
    public static String TABLE_NAME = "sgame_download";

    /**
     * Each index equals the entry's position in the CREATE statement, so a row read with all
     * columns in table order can be accessed by that index. TAIL's index of 37 equals the number
     * of stored columns, 0 through 36.
     */
    public enum Columns {

        // (*)标记是业务设置值
        TASK_ID(0, "id"),                   //(*)taskId 任务ID
        URL(1, "url"),                      //(*)downloadUrl 下载地址
        FILE_NAME(2, "file_name"),          //(*)fileName 文件名称
        FOLDER_PATH(3, "folder_path"),      //(*)folderPath 存储目录
        COOKIE(4, "cookie"),                //(*)cookie Cookie信息
        REFERER(5, "referer"),              //(*)referer
        PKG_NAME(6, "pkg_name"),            //(*)pkgName 下载包名
        BUSINESS_ID(7, "business_id"),      //(*)businessId
        DOWNLOAD_PRIORITY(8, "priority"),   //(*)downloadPriority 下载优先级
        FILE_MD5(9, "c_file_md5"),          //(*)fileMd5 下载文件md5
        NETWORK_POLICY(10, "network_policy"),//(*)networkPolicy 下载网络策略
        EXTRA(11, "extra"),                 //(*)extra 附加参数

        //源文件信息，自动检测
        FILE_SIZE(12, "c_file_size"),        //(*)fileSize 文件大小

        // 内部使用的变量
        RETRY_URL(13, "retry_url"),         //retryUrl
        /**
         * The constant name and the SQL name can differ: TYPE is stored as task_type and TASK_ID
         * as id. SQL must therefore use the name field, not the constant's name.
         */
        TYPE(14, "task_type"),              //download type
        STATUS(15, "status"),               //TaskStatus
        DOWNLOAD_SIZE(16, "down_size"),     //downloadSize 已经下载量
        PROGRESS(17, "progress"),           //progress 下载进度
        PAUSE_REASON(18, "reason"),         //pauseReason 暂停原因
        ERROR_CODE(19, "err_code"),         //errorCode 错误原因
        ERROR_MSG(20, "err_msg"),           //errorMsg 错误信息
        CREATE_TIME(21, "create_time"),
        DONE_TIME(22, "done_time"),
        REMOTE_FILE_SIZE(23, "r_file_size"), //远端文件大小
        REMOTE_MD5(24, "r_file_md5"),        //远端文件md5
        E_TAG(25, "e_tag"),                  //远端文件MD5 eTag
        UNIQUE_ID(26, "unique_id"),
        TEMP_FILE_NAME(27, "tmp_file_name"),
        DETECT_RESULT(28, "detect_result"), //检测结果
        REAL_PATH(29, "real_path"),
        RUN_PATH(30, "run_path"),
        STAGE(31, "stage"),
        IS_POST(32, "is_post"),
        POST_DATA(33, "post_data"),
        SUMMARY(34, "summary"),
        HOST(35, "host"),
        EXT_MAP(36, "ext_map"),

        // 表示不存db
        TAIL(37, "tail_not_db_item");

        /**
         * To add a stored column, insert it before TAIL with the next index, raise TAIL's index,
         * and add it to createTable. Because of IF NOT EXISTS, databases that already exist keep
         * their old table.
         */
        public final int index;
        public final String name;

        Columns(int index, String name) {
            this.index = index;
            this.name = name;
        }
    }

    /**
     * The primary key is the task id. As INTEGER PRIMARY KEY it becomes the rowid, so an insert
     * without an id gets one assigned. c_file_size and down_size default to 0, so rows inserted
     * without them read 0 instead of null; any other column left out reads null.
     */
    static void createTable(SQLiteDatabase db) throws SQLException {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + Columns.TASK_ID.name + " INTEGER PRIMARY KEY, " + Columns.URL.name + " TEXT, " +
                Columns.FILE_NAME.name + " TEXT, " +
                Columns.FOLDER_PATH.name + " TEXT, " +
                Columns.COOKIE.name + " TEXT, " +
                Columns.REFERER.name + " TEXT, " +
                Columns.PKG_NAME.name + " TEXT, " +
                Columns.BUSINESS_ID.name + " TEXT, " +
                Columns.DOWNLOAD_PRIORITY.name + " INTEGER, " +
                Columns.FILE_MD5.name + " TEXT, " +
                Columns.NETWORK_POLICY.name + " INTEGER, " +
                Columns.EXTRA.name + " TEXT, " +
                Columns.FILE_SIZE.name + " LONG DEFAULT 0, " +

                Columns.RETRY_URL.name + " TEXT, " +
                Columns.TYPE.name + " INTEGER, " +
                Columns.STATUS.name + " INTEGER, " +
                Columns.DOWNLOAD_SIZE.name + " LONG DEFAULT 0, " +
                Columns.PROGRESS.name + " INTEGER, " +
                Columns.PAUSE_REASON.name + " INTEGER, " +
                Columns.ERROR_CODE.name + " INTEGER, " +
                Columns.ERROR_MSG.name + " TEXT, " +
                Columns.CREATE_TIME.name + " LONG, " +
                Columns.DONE_TIME.name + " LONG, " +
                Columns.REMOTE_FILE_SIZE.name + " LONG, " +
                Columns.REMOTE_MD5.name + " TEXT, " +
                Columns.E_TAG.name + " TEXT, " +
                Columns.UNIQUE_ID.name + " TEXT, " +
                Columns.TEMP_FILE_NAME.name + " TEXT, " +
                Columns.DETECT_RESULT.name + " INTEGER, " +
                Columns.REAL_PATH.name + " TEXT, " +
                Columns.RUN_PATH.name + " TEXT, " +
                Columns.STAGE.name + " INTEGER, " +
                Columns.IS_POST.name + " INTEGER, " +
                Columns.POST_DATA.name + " TEXT, " +
                Columns.SUMMARY.name + " TEXT, " +
                Columns.HOST.name + " TEXT, " +
                Columns.EXT_MAP.name + " TEXT);";
        db.execSQL(sql);
    }
}
