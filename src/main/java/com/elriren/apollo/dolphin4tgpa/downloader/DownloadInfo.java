/*
 * Carries the request a caller passes to startDownload: the URL plus optional file name, folder,
 * business id, priority, file size, pass-through text and extra header values. Instances come only
 * from Builder.build, since the constructor is private. The builder holds defaults, and each build
 * passes its current values into a new object whose fields are final.
 */
package com.elriren.apollo.dolphin4tgpa.downloader;

import java.util.Map;

/**
 * 下载实体信息。
 * 调用者，请传递这个，来开始下载。
 */
@NotProguard
public class DownloadInfo {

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
     * 非WIFI网络下是否可以下载。true表示可以。默认为false.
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
     * 此字段为内部字段，调用方不能设置此值。
     */
    public final DownloadType downloadType;

    /**
     * 构造方法，由Builder统一构造
     *
     * @param url                   下载链接
     * @param fileName              自定义文件名称
     * @param folderPath            下载目录路径
     * @param businessId            业务ID
     * @param priority              下载优先级
     * @param extra                 透传字段
     * @param fileSize              下载的文件大小
     * @param downloadType          下载类型
     * @param isMobileCanDownload   是否可以下载Mobile网络资源
     */
    private DownloadInfo(final String url, final String fileName, final String folderPath,
                         final String businessId, final DownloadPriority priority, final String extra,
                         final long fileSize, final DownloadType downloadType,
                         final boolean isMobileCanDownload, final Map<String, String> extMap) {
        // Stores every argument as given, with no checks, so a null url, file name or folder
        // reaches the fields unchanged.
        this.url = url;
        this.fileName = fileName;
        this.folderPath = folderPath;
        this.businessId = businessId;
        this.priority = priority;
        this.extra = extra;
        this.fileSize = fileSize;
        this.downloadType = downloadType;
        // The map is kept by reference, so changes the caller makes to it after build are visible
        // through this field.
        this.extMap = extMap;
        this.isMobileCanDownload = isMobileCanDownload;
    }

    @Override
    public String toString() {
        // extMap prints through the map's own toString, so any cookie or referer values stored
        // there appear in this text.
        return "DownloadInfo=[url=" + url + ", fileName=" + fileName + ", folderPath=" + folderPath +
                ", businessId=" + businessId + ", priority=" + priority + ", extra=" + extra + ", fileSize=" + fileSize +
                ", extMap=" + extMap + ", downloadType=" + downloadType + ", isMobileCanDownload=" + isMobileCanDownload + "]";
    }

    /**
     * 构造器
     */
    @NotProguard
    public static final class Builder {
        private String url;
        private String fileName;
        private String folderPath;
        private String businessId;
        /**
         * Defaults are priority and downloadType NORMAL, mobile download off, fileSize 0, and
         * every other field null until set.
         */
        private DownloadPriority priority = DownloadPriority.NORMAL;
        private String extra;
        private long fileSize;
        private Map<String, String> extMap;
        /**
         * The builder has no setter for this field, so build always passes NORMAL.
         */
        private DownloadType downloadType = DownloadType.NORMAL;
        private boolean isMobileCanDownload = false;

        /**
         * 设置下载url
         *
         * @param url 下载url
         */
        public Builder(final String url) {
            // The URL is stored unchecked; an empty or null value is accepted here.
            this.url = url;
        }

        /**
         * 移动网络(3G/2G...)是否可以下载，默认为false
         *
         * @param isMobileCanDownload 是否可以下载
         * @return this
         */
        public Builder mobileCanDownload(final boolean isMobileCanDownload) {
            this.isMobileCanDownload = isMobileCanDownload;
            return this;
        }

        /**
         * 设置存储的文件名
         *
         * @param fileName 自定义文件名
         * @return this
         */
        public Builder fileName(final String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * 设置保存的文件夹路径
         *
         * @param folderPath 要存储的文件夹路径
         * @return this
         */
        public Builder folderPath(final String folderPath) {
            this.folderPath = folderPath;
            return this;
        }

        /**
         * 设置业务Id
         *
         * @param businessId 业务ID
         * @return this
         */
        public Builder businessId(final String businessId) {
            this.businessId = businessId;
            return this;
        }

        /**
         * 设置下载优先级
         *
         * @param priority 优先级
         * @return this
         */
        public Builder priority(final DownloadPriority priority) {
            // Passing null replaces the NORMAL default, and build carries the null into priority.
            this.priority = priority;
            return this;
        }

        /**
         * 设置透传字段
         *
         * @param extra 要设置的value
         * @return this
         */
        public Builder extra(final String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * 设置文件大小
         *
         * @param fileSize 文件大小
         * @return this
         */
        public Builder fileSize(final long fileSize) {
            // Left unset it stays 0; any long, including a negative one, is stored as given.
            this.fileSize = fileSize;
            return this;
        }

        /**
         * 设置扩展值（对于SDK调用者保留）
         * 比如http header
         */
        public Builder extMap(final Map<String, String> extMap) {
            // Only the reference is kept, so the built DownloadInfo and the caller share one map.
            this.extMap = extMap;
            return this;
        }

        /**
         * build方法
         *
         * @return 返回DownloadInfo
         */
        public DownloadInfo build() {
            // Each call makes a new object from the builder's current values. One builder can
            // therefore build several infos, and setters called afterwards leave earlier ones
            // unchanged, apart from the shared extMap.
            return new DownloadInfo(this.url, this.fileName, this.folderPath, this.businessId,
                    this.priority, this.extra, this.fileSize, this.downloadType, this.isMobileCanDownload, this.extMap);
        }
    }
}
