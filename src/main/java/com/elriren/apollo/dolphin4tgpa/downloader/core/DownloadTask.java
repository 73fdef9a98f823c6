/*
 * Holds the whole state of one download: a fixed identity (taskId, url, committer), the settings
 * given by the caller, and run-time values such as status, sizes, progress and error. Instances
 * come from the nested Builder, which fills fields directly, or from the copy constructor for
 * subclasses. Most setters change the field and then pass the new value to saveValue, which hands
 * it to the committer under a column name, so the in-memory task and the store change together.
 * resetTask rewinds the run-time fields before a new attempt. notifyStatusChange records a status
 * and then dispatches it to listeners. Equality and hashing depend only on taskId.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

import android.text.TextUtils;

import com.elriren.apollo.dolphin4tgpa.downloader.DetectResult;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadErrorDetail;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadPriority;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadStatus;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadType;
import com.elriren.apollo.dolphin4tgpa.downloader.PauseReason;
import com.elriren.apollo.dolphin4tgpa.downloader.db.ColumnType;
import com.elriren.apollo.dolphin4tgpa.downloader.db.DownloadTable.Columns;
import com.elriren.apollo.dolphin4tgpa.downloader.db.IDownloadTaskCommitter;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DownloadUtils;

import java.io.File;
import java.util.Map;

public class DownloadTask {
    /**
     * Identity of the task: the key passed with every committed change, and the only value equals
     * and hashCode use.
     */
    final int taskId;
    final String url;
    private String fileName;
    private DownloadPriority priority;
    private DownloadStatus downloadStatus;
    private PauseReason pauseReason;
    private DownloadErrorDetail errorDetail;
    private String fileMd5;
    private long fileSize;
    /**
     * Package-private so the core package can read it; getFullFilePath and removeTaskFile build
     * file paths from it.
     */
    String folderPath;

    private long downloadedSize;
    private int progress;
    /**
     * Held in memory only: setSpeed never commits it, unlike the other run-time values.
     */
    private long speed;
    private NetworkPolicy networkPolicy;

    private String businessId;
    private String packageName;
    private String tempFileName;
    private String extra;
    private Map<String, String> extraMap;
    private DownloadType downloadType;

    private String realUrl;
    private String remoteMd5;
    private String etag;

    private String runPath;
    private int stage;
    private long remoteFileSize;
    private String host;
    private String retryUrl;
    private DetectResult detectResult;
    private boolean isPost;
    private String postData;
    private String summary;
    String referer;
    String cookie;
    private String uniqueId;

    private long createTime;
    private long doneTime;

    /**
     * May be null, in which case saveValue drops every change and the task lives in memory only.
     */
    final IDownloadTaskCommitter committer;

    /**
     * Only Builder.build calls this; it sets the three final fields and build assigns everything
     * else afterwards.
     */
    private DownloadTask(IDownloadTaskCommitter committer, int taskId, String url) {
        this.committer = committer;
        this.taskId = taskId;
        this.url = url;
    }

    /**
     * Copies every field by reference, so the new task shares the committer, taskId and the same
     * extraMap object; changes to that map show through both tasks.
     */
    protected DownloadTask(DownloadTask newTask) {
        this.taskId = newTask.taskId;
        this.committer = newTask.committer;
        this.url = newTask.url;
        this.fileName = newTask.fileName;
        this.folderPath = newTask.folderPath;
        this.cookie = newTask.cookie;
        this.referer = newTask.referer;
        this.packageName = newTask.packageName;
        this.businessId = newTask.businessId;
        this.priority = newTask.priority;
        this.fileMd5 = newTask.fileMd5;
        this.extra = newTask.extra;
        this.fileSize = newTask.fileSize;
        this.retryUrl = newTask.retryUrl;
        this.downloadType = newTask.downloadType;
        this.downloadStatus = newTask.downloadStatus;
        this.downloadedSize = newTask.downloadedSize;
        this.progress = newTask.progress;
        this.pauseReason = newTask.pauseReason;
        this.errorDetail = newTask.errorDetail;
        this.createTime = newTask.createTime;
        this.doneTime = newTask.doneTime;
        this.remoteFileSize = newTask.remoteFileSize;
        this.remoteMd5 = newTask.remoteMd5;
        this.etag = newTask.etag;
        this.uniqueId = newTask.uniqueId;
        this.tempFileName = newTask.tempFileName;
        this.detectResult = newTask.detectResult;
        this.realUrl = newTask.realUrl;
        this.runPath = newTask.runPath;
        this.stage = newTask.stage;
        this.speed = newTask.speed;
        this.host = newTask.host;
        this.isPost = newTask.isPost;
        this.postData = newTask.postData;
        this.summary = newTask.summary;
        this.extraMap = newTask.extraMap;
        this.networkPolicy = newTask.networkPolicy;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getBusinessId() {
        return businessId;
    }

    public DownloadPriority getPriority() {
        return priority;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getExtra() {
        return extra;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getRetryUrl() {
        return retryUrl;
    }

    public DownloadType getDownloadType() {
        return downloadType;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public PauseReason getPauseReason() {
        return pauseReason;
    }

    public DownloadErrorDetail getErrorDetail() {
        return errorDetail;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDoneTime() {
        return doneTime;
    }

    public long getRemoteFileSize() {
        return remoteFileSize;
    }

    public String getRemoteMd5() {
        return remoteMd5;
    }

    public String getEtag() {
        return etag;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getTempFileName() {
        return tempFileName;
    }

    public DetectResult getDetectResult() {
        return detectResult;
    }

    public String getRealUrl() {
        return realUrl;
    }

    public String getRunPath() {
        return runPath;
    }

    public int getStage() {
        return stage;
    }

    public String getCookie() {
        return cookie;
    }

    public String getReferer() {
        return referer;
    }

    /**
     * Sends one column change for this taskId to the committer; each persisted setter calls it
     * once per column, so a setter touching two columns makes two commits.
     */
    private void saveValue(ColumnType type, String name, Object value) {
        if (committer != null)
            committer.commitChange(taskId, type, name, value, false);
    }

    /**
     * Null is rejected because the stored value is the enum's ordinal, so the persisted number
     * depends on the order of the DownloadStatus constants.
     */
    protected void setDownloadStatus(DownloadStatus downloadStatus) {
        if (null == downloadStatus) {
            throw new IllegalArgumentException("downloadStatus can not be NUll");
        }
        this.downloadStatus = downloadStatus;
        saveValue(ColumnType.INT, Columns.STATUS.name, downloadStatus.ordinal());
    }

    /**
     * 設置已下載大小
     *
     * @param size
     */
    protected void setDownloadedSize(long size) {
        // Progress is derived only when the remote size is known; for example 512 of 2048 bytes
        // gives 512/2048*100 = 25. The int cast truncates, so 999 of 1000 bytes gives 99, not 100.
        // With a remote size of 0 or less the old progress is kept. Progress is committed before
        // the downloaded size.
        this.downloadedSize = size;
        long remoteFileSize = this.getRemoteFileSize();
        if (remoteFileSize > 0) {
            this.setProgress((int) ((float) size / remoteFileSize * 100f));
        }
        saveValue(ColumnType.LONG, Columns.DOWNLOAD_SIZE.name, size);
    }

    /**
     * 設置進度
     *
     * @param progress
     */
    protected void setProgress(int progress) {
        // Committed as its own column, so a direct call can set a value that differs from
        // downloadedSize/remoteFileSize.
        this.progress = progress;
        saveValue(ColumnType.INT, Columns.PROGRESS.name, progress);
    }

    /**
     * Like the status, the pause reason is stored as an ordinal, so null cannot be accepted.
     */
    protected void setPauseReason(PauseReason reason) {
        if (null == reason) {
            throw new IllegalArgumentException("pauseReason can not be NUll");
        }
        this.pauseReason = reason;
        saveValue(ColumnType.INT, Columns.PAUSE_REASON.name, reason.ordinal());
    }


    /**
     * Null means no error: the store gets code 0 and an empty message rather than nulls.
     */
    protected void setErrorDetail(DownloadErrorDetail errorDetail) {
        this.errorDetail = errorDetail;
        if (errorDetail == null) {
            saveValue(ColumnType.INT, Columns.ERROR_CODE.name, 0);
            saveValue(ColumnType.STRING, Columns.ERROR_MSG.name, "");
        } else {
            saveValue(ColumnType.INT, Columns.ERROR_CODE.name, errorDetail.errCode);
            saveValue(ColumnType.STRING, Columns.ERROR_MSG.name, errorDetail.errMsg);
        }
    }

    protected void setDoneTime(long doneTime) {
        this.doneTime = doneTime;
        saveValue(ColumnType.LONG, Columns.DONE_TIME.name, doneTime);
    }

    /**
     * setDownloadedSize reads this value to compute progress, so it must be set before the
     * downloaded size if progress is to follow.
     */
    protected void setRemoteFileSize(long remoteFileSize) {
        this.remoteFileSize = remoteFileSize;
        saveValue(ColumnType.LONG, Columns.REMOTE_FILE_SIZE.name, remoteFileSize);
    }

    void setRemoteMd5(String remoteMd5) {
        this.remoteMd5 = remoteMd5;
        saveValue(ColumnType.STRING, Columns.REMOTE_MD5.name, remoteMd5);
    }

    void setEtag(String etag) {
        this.etag = etag;
        saveValue(ColumnType.STRING, Columns.E_TAG.name, etag);
    }

    void setRealUrl(String realUrl) {
        this.realUrl = realUrl;
        saveValue(ColumnType.STRING, Columns.REAL_PATH.name, realUrl);
    }

    void setRunPath(String runPath) {
        this.runPath = runPath;
        saveValue(ColumnType.STRING, Columns.RUN_PATH.name, runPath);
    }

    void setStage(int stage) {
        this.stage = stage;
        saveValue(ColumnType.INT, Columns.STAGE.name, stage);
    }

    void setDetectResult(DetectResult detectResult) {
        if (null == detectResult) {
            throw new IllegalArgumentException("DetectResult can not be NUll");
        }
        this.detectResult = detectResult;
        saveValue(ColumnType.INT, Columns.DETECT_RESULT.name, detectResult.ordinal());
    }


    /**
     * Checks the final file built from folderPath and fileName, not the temporary file that
     * removeTaskFile deletes.
     */
    boolean isDownloadFileExisted() {
        File saveFile = new File(getFullFilePath());
        return saveFile.exists();
    }

    protected void setFileName(String fileName) {
        this.fileName = fileName;
        saveValue(ColumnType.STRING, Columns.FILE_NAME.name, fileName);
    }

    /**
     * Joins the folder and file name with a slash, for example "/data/files/Predownload" and
     * "a.apk" give "/data/files/Predownload/a.apk"; with no folder path it returns an empty
     * string.
     */
    String getFullFilePath() {
        if (TextUtils.isEmpty(getFolderPath())) {
            return "";
        } else {
            return getFolderPath() + "/" + this.fileName;
        }
    }

    void setSpeed(long speed) {
        this.speed = speed;
    }

    long getSpeed() {
        return speed;
    }


    void setCreateTime(long createTime) {
        this.createTime = createTime;
        saveValue(ColumnType.LONG, Columns.CREATE_TIME.name, createTime);
    }

    void setHost(String host) {
        this.host = host;
        saveValue(ColumnType.STRING, Columns.HOST.name, host);
    }

    public NetworkPolicy getNetworkPolicy() {
        return networkPolicy;
    }

    public Map<String, String> getExtraMap() {
        return extraMap;
    }

    /**
     * Deletes only the temporary file inside the folder; the finished file named by fileName is
     * left in place, and the result of delete is not checked.
     */
    protected void removeTaskFile() {
        final String folderPath = getFolderPath();
        if (!TextUtils.isEmpty(folderPath)) {
            File filePath = new File(folderPath);

            final String tmpFileName = getTempFileName();
            if (!TextUtils.isEmpty(tmpFileName)) {
                File tmpFile = new File(filePath, tmpFileName);
                tmpFile.delete();
            }
        }
    }

    /**
     * Each setter commits its own change, so a reset costs one commit per persisted column. Order
     * matters: setDownloadedSize(0) runs while the old remote size is still set, so progress is
     * zeroed only when that size was positive; moving setRemoteFileSize(0) first would leave
     * progress unchanged. realUrl returns to the original url and createTime becomes the current
     * time, while the name, folder, temp name and priority stay as they were.
     */
    void resetTask() {
        setDownloadStatus(DownloadStatus.NONE);
        setDownloadedSize(0);
        setPauseReason(PauseReason.NONE);
        setErrorDetail(null);
        setDoneTime(0);
        setRemoteFileSize(0);
        setRemoteMd5(null);
        setEtag(null);
        setRealUrl(this.getUrl());
        setRunPath(null);
        setStage(0);
        setDetectResult(DetectResult.NONE);
        setSpeed(0);
        setCreateTime(DownloadUtils.now());
        setHost(null);
    }

    public String getHost() {
        return host;
    }

    public boolean isPostMethod() {
        return isPost;
    }

    public String getPostData() {
        return postData;
    }

    public int getProgress() {
        return progress;
    }

    public String getSummary() {
        return summary;
    }



    /**
     * Starts from NORMAL priority and type, NONE status, pause reason and detect result, and a
     * WIFI-only network policy; any field left unset keeps these defaults or Java's zero and null.
     */
    public static final class Builder {
        int taskId;
        IDownloadTaskCommitter committer;
        private DownloadPriority priority = DownloadPriority.NORMAL;
        private DownloadType downloadType = DownloadType.NORMAL;
        private DownloadStatus downloadStatus = DownloadStatus.NONE;
        private PauseReason pauseReason = PauseReason.NONE;
        private DetectResult detectResult = DetectResult.NONE;
        private NetworkPolicy networkPolicy = NetworkPolicy.WIFI;
        private String businessId;
        private String packageName;
        private String tempFileName;
        String url;
        private String fileName;
        String folderPath;
        String referer;
        String cookie;
        private String extra;
        private Map<String, String> extraMap;
        private String fileMd5;
        private long fileSize;
        private long downloadedSize;
        private long speed;
        private int progress;
        private DownloadErrorDetail errorDetail;
        private long createTime;
        private long doneTime;
        private long remoteFileSize;
        private String remoteMd5;
        private String etag;

        private String runPath;
        private int stage;
        private String realUrl;
        private String host;
        private String retryUrl;
        private boolean isPost;
        private String postData;
        private String summary;
        private String uniqueId;

        /**
         * Package-private: DownloadTaskConverter.newBuilder is the factory for it.
         */
        Builder(IDownloadTaskCommitter commiter, int taskId, String url) {
            this.committer = commiter;
            this.taskId = taskId;
            this.url = url;
        }

        /**
         * True allows any network (ALL_NETWORK); false limits the task to WIFI. The overload below
         * sets the policy directly.
         */
        public Builder networkPolicy(boolean mobileCanDownload) {
            this.networkPolicy = mobileCanDownload ? NetworkPolicy.ALL_NETWORK : NetworkPolicy.WIFI;
            return this;
        }

        public Builder taskId(int taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder folderPath(String folderPath) {
            this.folderPath = folderPath;
            return this;
        }

        public Builder cookie(String cookie) {
            this.cookie = cookie;
            return this;
        }

        public Builder referer(String referer) {
            this.referer = referer;
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder businessId(String businessId) {
            this.businessId = businessId;
            return this;
        }

        public Builder priority(DownloadPriority priority) {
            this.priority = priority;
            return this;
        }

        public Builder fileMd5(String fileMd5) {
            this.fileMd5 = fileMd5;
            return this;
        }

        public Builder extra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder fileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder retryUrl(String retryUrl) {
            this.retryUrl = retryUrl;
            return this;
        }

        public Builder downloadType(DownloadType downloadType) {
            this.downloadType = downloadType;
            return this;
        }

        public Builder downloadStatus(DownloadStatus downloadStatus) {
            this.downloadStatus = downloadStatus;
            return this;
        }

        public Builder downloadedSize(long downloadedSize) {
            this.downloadedSize = downloadedSize;
            return this;
        }

        public Builder progress(int progress) {
            this.progress = progress;
            return this;
        }

        public Builder pauseReason(PauseReason pauseReason) {
            this.pauseReason = pauseReason;
            return this;
        }

        public Builder errorDetail(DownloadErrorDetail errorDetail) {
            this.errorDetail = errorDetail;
            return this;
        }

        public Builder createTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder doneTime(long doneTime) {
            this.doneTime = doneTime;
            return this;
        }

        public Builder remoteFileSize(long remoteFileSize) {
            this.remoteFileSize = remoteFileSize;
            return this;
        }

        public Builder remoteMd5(String remoteMd5) {
            this.remoteMd5 = remoteMd5;
            return this;
        }

        public Builder etag(String etag) {
            this.etag = etag;
            return this;
        }

        public Builder uniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder tempFileName(String tempFileName) {
            this.tempFileName = tempFileName;
            return this;
        }

        public Builder detectResult(DetectResult detectResult) {
            this.detectResult = detectResult;
            return this;
        }

        public Builder realUrl(String realUrl) {
            this.realUrl = realUrl;
            return this;
        }

        public Builder runPath(String runPath) {
            this.runPath = runPath;
            return this;
        }

        public Builder stage(int stage) {
            this.stage = stage;
            return this;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder isPost(boolean isPost) {
            this.isPost = isPost;
            return this;
        }

        public Builder postData(String postData) {
            this.postData = postData;
            return this;
        }

        public Builder summary(String summary) {
            this.summary = summary;
            return this;
        }

        public Builder extraMap(Map<String, String> extraMap) {
            this.extraMap = extraMap;
            return this;
        }

        public Builder networkPolicy(NetworkPolicy networkPolicy) {
            this.networkPolicy = networkPolicy;
            return this;
        }

        /**
         * Assigns fields directly instead of calling the setters, so building a task commits
         * nothing to the store. Speed has no builder method, so every built task starts at speed
         * 0.
         */
        public DownloadTask build() {
            DownloadTask downloader = new DownloadTask(committer, taskId, url);
            downloader.fileName = fileName;
            downloader.downloadStatus = downloadStatus;
            downloader.downloadedSize = downloadedSize;
            downloader.progress = progress;
            downloader.pauseReason = pauseReason;
            downloader.errorDetail = errorDetail;
            downloader.createTime = createTime;
            downloader.doneTime = doneTime;
            downloader.remoteFileSize = remoteFileSize;
            downloader.remoteMd5 = remoteMd5;
            downloader.etag = etag;
            downloader.detectResult = detectResult;
            downloader.realUrl = realUrl;
            downloader.runPath = runPath;
            downloader.stage = stage;
            downloader.speed = speed;
            downloader.host = host;
            downloader.retryUrl = retryUrl;
            downloader.isPost = isPost;
            downloader.networkPolicy = networkPolicy;
            downloader.downloadType = downloadType;
            downloader.packageName = packageName;
            downloader.tempFileName = tempFileName;
            downloader.summary = summary;
            downloader.cookie = cookie;
            downloader.uniqueId = uniqueId;
            downloader.extraMap = extraMap;
            downloader.postData = postData;
            downloader.folderPath = folderPath;
            downloader.businessId = businessId;
            downloader.extra = extra;
            downloader.fileSize = fileSize;
            downloader.priority = priority;
            downloader.referer = referer;
            downloader.fileMd5 = fileMd5;
            return downloader;
        }
    }

    @Override
    public String toString() {
        // Only a subset of the fields is printed, enough to identify the task and its progress.
        return "TASK_ID=[" + taskId + "], url='" + url + '\'' + ", fileName='" + fileName + '\'' + ", folderPath='" + folderPath +
                '\'' + ", businessId='" + businessId + '\'' + ", priority=" + priority + ", fileSize=" + fileSize + ", downloadStatus=" +
                downloadStatus + ", downloadedSize=" + downloadedSize + ", progress=" + progress + ", pauseReason=" + pauseReason +
                ", errorDetail=" + errorDetail +
                ", networkPolicy=" + networkPolicy;
    }

    /**
     * One task is one taskId: the scheduler's lists match a task read afresh from the store
     * against the one they hold.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof DownloadTask && ((DownloadTask) o).taskId == taskId);
    }

    @Override
    public int hashCode() {
        // Returns taskId so that tasks equal by equals share a hash code, as hash-based
        // collections require.
        return taskId;
    }



    public IDownloadRunner getDownloadRunner() {

        return null;
    }

    /**
     * The status is set and committed before the dispatch, so listeners that read the task see the
     * new status; being final, subclasses cannot change that order.
     */
    protected final void notifyStatusChange(DownloadStatus status) {
        this.setDownloadStatus(status);
        DownloadCallbackDispatcher.getInstance().dispatchStatusChange(status, this);
    }



}
