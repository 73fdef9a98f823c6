/*
 * Holds a snapshot of one download task, as handed to listeners and returned by the downloader's
 * queries. It has DownloadInfo's request fields plus task id, pause reason, speed, downloaded
 * size, progress, status and error detail. Every field is final and set once through
 * Builder.build, the only caller of the private constructor. Unlike DownloadInfo's builder, this
 * one sets no defaults and lets downloadType be chosen, so whatever fills it decides every value,
 * including which ones stay null.
 */
package com.elriren.apollo.dolphin4tgpa.downloader;

import java.util.Map;

/**
 * 下载任务详情
 */
@NotProguard
public class DownloadTaskInfo {
    /**
     * 下载的url。
     */
    public final String url;

    /**
     * 下载后，自定义的文件名。
     */
    public final String fileName;

    /**
     * 下载的目录。
     */
    public final String folderPath;

    /**
     * 业务ID，即BusinessId
     */
    public final String businessId;

    /**
     * 下载优先级
     */
    public final DownloadPriority priority;

    /**
     * 文件大小。
     */
    public final long fileSize;

    /**
     * 非WIFI网络下是否可以下载。true表示可以。
     */
    public final boolean isMobileCanDownload;

    /**
     * 业务方透传字段。
     */
    public final String extra;

    /**
     * 其他扩展字段，主要用于保存Http头，比如Cookie，Referer等。
     */
    public final Map<String, String> extMap;

    /**
     * 下载任务类型。
     */
    public final DownloadType downloadType;


    /** 任务ID */
    public final int taskId;
    /** 下载的时候挂起原因 */
    public final PauseReason pauseReason;
    /** 当前下载速度 */
    public final long speed;
    /** 已经下载大小 */
    public final long downloadedSize;
    /** 下载进度 */
    public final int progress;
    /** 下载状态 */
    public final DownloadStatus downloadStatus;
    /** 下载错误详情 */
    public final DownloadErrorDetail errorDetail;

    /**
     * 使用builder，该构造方法私有化。
     */
    private DownloadTaskInfo(final String url, final String fileName, final String folderPath,
                             final String businessId, final DownloadPriority priority, final String extra,
                             final long fileSize, final Map<String, String> extMap, final DownloadType downloadType,
                             final int taskId, final PauseReason pauseReason, final long speed, final long downloadedSize,
                             final int progress, final DownloadStatus downloadStatus,
                             final boolean isMobileCanDownload, final DownloadErrorDetail errorDetail) {
        // Assigns each argument unchanged, with no range or consistency checks between progress,
        // downloadedSize and fileSize.
        this.url = url;
        this.fileName = fileName;
        this.folderPath = folderPath;
        this.businessId = businessId;
        this.priority = priority;
        this.extra = extra;
        this.fileSize = fileSize;
        // Kept by reference, so this snapshot shares its map with whoever passed it to the
        // builder.
        this.extMap = extMap;
        this.downloadType = downloadType;

        // From here on the fields describe the running task rather than the request.
        this.taskId = taskId;
        this.pauseReason = pauseReason;
        this.speed = speed;
        this.downloadedSize = downloadedSize;
        // Stored as any int; no clamping happens in this class.
        this.progress = progress;
        this.downloadStatus = downloadStatus;
        this.errorDetail = errorDetail;
        this.isMobileCanDownload = isMobileCanDownload;
    }

    /**
     * 构造器
     */
    @NotProguard
    public static final class Builder {
        /**
         * No field has an initializer, so anything not set builds as null for objects, 0 for
         * numbers and false for isMobileCanDownload; in particular priority and downloadStatus
         * come out null, not NORMAL.
         */
        private String url;
        private String fileName;
        private String folderPath;
        private String businessId;
        private DownloadPriority priority;
        private String extra;
        private long fileSize;
        private Map<String, String> extMap;
        private DownloadType downloadType;
        private boolean isMobileCanDownload;

        /**
         * Defaults to 0 when never set, so a built info cannot tell an unset id from id 0.
         */
        private int taskId;
        private PauseReason pauseReason;
        private long speed;
        private long downloadedSize;
        private int progress;
        private DownloadStatus downloadStatus;
        /**
         * Stays null unless errorDetail is called.
         */
        private DownloadErrorDetail errorDetail;

        /**
         * 移动网络(3G/2G...)是否可以下载
         *
         * @param isMobileDowanload 是否可以下载
         */
        public Builder mobileCanDownload(final boolean isMobileDowanload) {
            this.isMobileCanDownload = isMobileDowanload;
            return this;
        }

        /**
         * 设置透传字段
         *
         * @param extra 要设置的value
         * @return 返回builder本身
         */
        public Builder extra(final String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * 设置下载的url链接
         *
         * @param url 下载链接
         * @return builder自己
         */
        public Builder url(final String url) {
            // Unlike DownloadInfo.Builder, the URL is a setter rather than a constructor argument,
            // so it too may be left null.
            this.url = url;
            return this;
        }

        /**
         * 设置下载优先级
         *
         * @param priority 优先级
         * @return 返回builder本身
         */
        public Builder priority(final DownloadPriority priority) {
            this.priority = priority;
            return this;
        }

        /**
         * 设置下载文件名称
         *
         * @param fileName 文件名称
         * @return builder自己
         */
        public Builder fileName(final String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * 设置业务Id
         *
         * @param businessId 业务ID
         * @return 返回builder本身
         */
        public Builder businessId(final String businessId) {
            this.businessId = businessId;
            return this;
        }

        /**
         * 设置下载类型
         *
         * @param downloadType 下载类型
         * @return builder自己
         */
        public Builder downloadType(final DownloadType downloadType) {
            // This is the only way downloadType reaches a DownloadTaskInfo; DownloadInfo.Builder
            // never exposes it.
            this.downloadType = downloadType;
            return this;
        }

        /**
         * 设置文件总大小
         *
         * @param fileSize 文件总大小
         * @return builder自己
         */
        public Builder fileSize(final long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        /**
         * 设置目录文件夹路径
         *
         * @param folderPath 目录文件夹路径
         * @return builder自己
         */
        public Builder folderPath(final String folderPath) {
            this.folderPath = folderPath;
            return this;
        }

        /**
         * 设置扩展值
         *
         * @return builder自己
         */
        public Builder extMap(final Map<String, String> extMap) {
            this.extMap = extMap;
            return this;
        }

        /**
         * 设置任务ID
         *
         * @param taskId 任务ID
         * @return builder自己
         */
        public Builder taskId(final int taskId) {
            this.taskId = taskId;
            return this;
        }

        /**
         * 设置挂起原因
         *
         * @param pauseReason 挂起原因
         * @return builder自己
         */
        public Builder pauseReason(final PauseReason pauseReason) {
            this.pauseReason = pauseReason;
            return this;
        }

        /**
         * 设置速度
         *
         * @param speed 当前下载速度
         * @return builder自己
         */
        public Builder speed(final long speed) {
            // Stored unchanged; this class neither computes nor converts the speed.
            this.speed = speed;
            return this;
        }

        /**
         * 设置文件下载大小
         *
         * @param downloadedSize 文件下载大小
         * @return builder自己
         */
        public Builder downloadedSize(final long downloadedSize) {
            // Not compared with fileSize; a value above it is stored as is.
            this.downloadedSize = downloadedSize;
            return this;
        }

        /**
         * 设置下载进度
         *
         * @param progress 下载进度
         * @return builder自己
         */
        public Builder progress(final int progress) {
            // Any int is accepted; no range is enforced here.
            this.progress = progress;
            return this;
        }

        /**
         * 设置下载错误详情
         *
         * @param errorDetail 下载错误详情
         * @return builder自己
         */
        public Builder errorDetail(final DownloadErrorDetail errorDetail) {
            this.errorDetail = errorDetail;
            return this;
        }

        /**
         * 设置下载状态
         *
         * @param downloadStatus 下载状态
         * @return builder自己
         */
        public Builder downloadStatus(final DownloadStatus downloadStatus) {
            // Stays null if never called, since there is no default status.
            this.downloadStatus = downloadStatus;
            return this;
        }

        /**
         * 构建一个{@link DownloadTaskInfo}
         *
         * @return {@link DownloadTaskInfo}
         */
        public DownloadTaskInfo build() {
            // Arguments are positional and several share a type (five Strings, three longs), so
            // the order must match the constructor exactly. A swap such as speed with
            // downloadedSize still compiles and silently mislabels the values. Each call returns a
            // new object, and the builder can go on being used.
            return new DownloadTaskInfo(this.url, this.fileName, this.folderPath,
                this.businessId, this.priority, this.extra, this.fileSize, this.extMap,
                this.downloadType, this.taskId, this.pauseReason, this.speed,
                this.downloadedSize, this.progress, this.downloadStatus, this.isMobileCanDownload, this.errorDetail);
        }
    }
}
