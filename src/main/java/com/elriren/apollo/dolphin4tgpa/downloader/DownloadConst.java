package com.elriren.apollo.dolphin4tgpa.downloader;

/**
 * 下载SDK使用到的常量
 */
@NotProguard
public class DownloadConst {
    /** SDK版本 */
    public static final String SDK_VERSION = "0.0.14";
    /** 默认缓存目录名称 */
    public static final String DEFAULT_DOWNLOAD_FOLDER = "Predownload";
    /** 下载临时文件后缀 */
    public static final String DL_FILE_SUFFIX = ".tkddtmp";
    /** 下载文件前缀 */
    public static final String DL_FILE_PREFIX = ".";
    /** 默认允许同时并行下载的最大任务数 */
    static final int DEFAULT_MAX_DOWNLOAD_COUNT_SAME_TIME = 4;
    /** 默认最大允许重定向次数 */
    static final int DEFAULT_MAX_REDIRECTED_TIMES = 10;
    /** 不限速策略 */
    public static final int SPEED_POLICY_NO_LIMIT = 0; // 0 表示无限
    /** 基础日志Tag */
    public static final String BASE_TAG = "TKD_DOWN::";

    /**
     * extMap中使用的Key
     */
    public interface ExtMapKeys {
        /** 调用者传递的cookie */
        String EXT_KEY_COOKIE = "@ex_key_cookie";
        /** 调用者传递的referer */
        String EXT_KEY_REFERER = "@ex_key_referer";
    }
}
