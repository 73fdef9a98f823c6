/*
 * Coordinates checking for, downloading, verifying and recording a newer resource package.
 * requestNBPackage() asks the V2 loader first, and a V2 failure in onReceivePackInfo() triggers
 * the V1 loader. A successful reply is kept as remoteInfo and downloaded when forced and different
 * from the package recorded in SharedPreferences. DownloadManager reports back through
 * downloadListener, and onNBPackageDownloadSucc() copies, unzips and checks the zip, then stores
 * it under the PREF_NB_NEW_* keys and the previous package under PREF_NB_OLD_*. downloadingUrl is
 * shared by these paths to suppress a second start of the URL in progress.
 */
package com.tencent.grobot.nb.pack;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.common.TLog;
import com.tencent.up.nb.common.FuncUtils;
import com.tencent.up.nb.update.IUpdateListener;
import com.tencent.up.nb.update.IUpdateManager;
import com.tencent.up.nb.update.download.DownloadManager;
import com.tencent.up.nb.update.download.IDownloadManagerListener;
import com.tencent.up.nb.update.download.data.DownloadInfo;
import com.tencent.up.nb.update.download.storage.DownloadFileManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * PackManager class
 */
public class PackManager implements IUpdateManager, PackListener {

    private static final String TAG = "PackManager";
    /**
     * 本地包信息
     */
    private PackageInfo localInfo;

    /**
     * callback
     */
    private IUpdateListener listener = null;
    /**
     * 最新的包信息
     */
    private PackageInfo remoteInfo;

    /**
     * v1
     */
    final PackLoaderV1 v1Loader;
    /**
     * v2
     */
    final PackLoaderV2 v2Loader;

    /**
     * 是否强制更新
     */
    private boolean forced = true;
    /**
     * URL of the download in flight; it is empty or null when none is running, and
     * downloadNBPackage(String, String) compares against it to drop repeats.
     */
    private String downloadingUrl;
    /**
     * Gates IUpdateListener.onDownloadResult; while false, download outcomes only change fields
     * and preferences.
     */
    private boolean needDownloadRet;

    /**
     * 构造函数
     *
     * @param gameId  游戏id
     * @param openId  用户openId
     * @param isDebug 是否是测试环境
     */
    public PackManager(String gameId, String openId, boolean isDebug) {

        // v2_first
        this.v2Loader = new PackLoaderV2(gameId, openId, isDebug);
        // Both loaders report to this object, and onReceivePackInfo() tells them apart by identity
        // to decide whether to fall back to V1.
        this.v2Loader.listener(this);

        this.v1Loader = new PackLoaderV1(gameId, openId, isDebug);
        this.v1Loader.listener(this);

        // DownloadManager is a shared singleton; it is initialized once with the application
        // context before any download or the cleanup below.
        if (!DownloadManager.getInstance().isInit()) {
            DownloadManager.getInstance().init(GRobotApplication.self());
        }
        // Runs on each construction, removing saved files that belong to neither the current nor
        // the previous recorded package.
        deleteOldPackage();
    }

    /**
     * 请求包信息
     *
     * @param url    GET方式url
     * @param cb 请求监听
     */
    @Override
    public void requestNBPackage(String url, IUpdateListener cb) {
        // The listener is stored so that later download results reach it; the check always starts
        // with the V2 loader.
        this.listener = cb;
        this.v2Loader.request();
    }

    @Override
    public void downloadNBPackage(String url, IUpdateListener cb) {
        TLog.d(TAG, "开始请求NB包");
        this.listener = cb;
        JSONObject downloadJson;
        // Here the package description comes from the URL itself: FuncUtils.parseUrlData turns it
        // into JSON, which the V1 loader parses. The V1 loader then calls back onReceivePackInfo()
        // with force false.
        if (!TextUtils.isEmpty(url)) {
            downloadJson = FuncUtils.parseUrlData(url);
        } else {
            downloadJson = null;
        }
        if (downloadJson != null) {
            v1Loader.resolveRetString(downloadJson.toString());
        } else {
            TLog.d(TAG, "downloadJson null");
        }
    }

    @Override
    public void downloadNBPackage() {
        TLog.d(TAG, "downloadNBPackage");
        // Without a remote package from an earlier reply there is nothing to download, and the
        // listener is told the download failed.
        if (this.remoteInfo == null
                || TextUtils.isEmpty(this.remoteInfo.downloadUrl)
                || TextUtils.isEmpty(this.remoteInfo.fileName)) {
            this.downloadCallback(false);
            return;
        }

        DownloadInfo downloadInfo = DownloadManager.getInstance().queryDownloadInfo(this.remoteInfo.downloadUrl);
        // A finished download of the same URL is reported as success without being started again;
        // any other state starts or resumes the download.
        if (downloadInfo != null && downloadInfo.mStatus == DownloadInfo.STATUS_SUCCEED) {
            TLog.d("NBUpdate", "包已存在");
            this.downloadCallback(true);
            return;
        }

        TLog.d("NBUpdate", "下载信息为空或包未下载成功，开始下载");
        this.downloadNBPackage(this.remoteInfo.downloadUrl, this.remoteInfo.fileName);
    }

    @Override
    public void setNeedDownloadResult(boolean need) {
        this.needDownloadRet = need;
    }

    /**
     * get new pack callback
     *
     * @param errorCode 成功为 CODE_SUCCESS，错误为负数
     * @param info      包信息，errorCode不为零时，为空
     * @param isForce   接口是否强制更新，true 强制更新, false 非强制更新
     */
    @Override
    public void onReceivePackInfo(IPackLoader loader, int errorCode, PackageInfo info, boolean isForce) {

        // On success remoteInfo is replaced even when no download follows, so a later
        // downloadNBPackage() call can still fetch it.
        if(errorCode == CODE_SUCCESS) {
            TLog.d(TAG, "onReceivePackInfo md5 " + info.fileMD5 + " version: " + info.versionNo + " fileName " + info.fileName + " forced " + isForce);
            this.remoteInfo = info;
            // With forced false (see setForced), only a reply flagged isForce downloads
            // automatically. For example, forced false and isForce false stores remoteInfo and
            // waits for downloadNBPackage().
            if ((this.forced || isForce) && this.needDownloadPackage(info)) {
                if(!TextUtils.isEmpty(info.downloadUrl)) {
                    this.downloadNBPackage(info.downloadUrl, info.fileName);
                }
            }
        } else if (loader == v2Loader) {
            //failed by v2
            TLog.d(TAG, "v2 download error, code=" + errorCode);
            v1Loader.request();
        }
    }

    /**
     * 设置是否强制更新
     *
     * @param forced 是否强制更新
     */
    public void setForced(boolean forced) {
        this.forced = forced;
    }

    /**
     * 是否需要下载包
     *
     * @param newPackage 新包信息
     * @return true 需要，false 不需要
     */
    private boolean needDownloadPackage(PackageInfo newPackage) {
        TLog.d(TAG, "检查是否需要下载NB包");
        // localInfo is refreshed here and later used by onNBPackageDownloadSucc() to record the
        // package being replaced.
        this.localInfo = getLocalPackageInfo();
        if (checkCacheFileValid(this.localInfo)) {
            // A valid cached file skips the download only when its urlMD5 matches the new
            // package's, because PackageInfo.equals compares urlMD5 alone.
            return !this.localInfo.equals(newPackage);
        } else {
            return true;
        }
    }

    /**
     * 本地文件结果
     *
     * @return 本地文件结果
     */
    private PackageInfo getLocalPackageInfo() {
        Context context = GRobotApplication.self();
        if (context == null) {
            // Requires the application context; without it the check throws IllegalStateException,
            // which propagates out of onReceivePackInfo().
            throw new IllegalStateException("GApplication context is null.");
        }
        PackageInfo localPackageInfo = new PackageInfo();
        SharedPreferences pre = FuncUtils.getSharedPreferences(context);
        localPackageInfo.versionNo = pre.getString("PREF_NB_NEW_VERSION", "");
        localPackageInfo.fileMD5 = pre.getString("PREF_NB_NEW_ZIP_MD5", "");
        localPackageInfo.fileName = pre.getString("PREF_NB_NEW_FILENAME", "");
        localPackageInfo.urlMD5 = pre.getString("PREF_NB_NEW_URL_MD5", "");
        TLog.d(TAG, "旧包 md5 " + localPackageInfo.fileMD5 + " 版本号 " + localPackageInfo.versionNo + " fileName " + localPackageInfo.fileName);
        return localPackageInfo;
    }

    /**
     * 检查文件是否符合预期
     *
     * @param filePackageInfo 要检查文件信息
     * @return boolean变量
     */
    private boolean checkCacheFileValid(PackageInfo filePackageInfo) {
        TLog.d(TAG, "checkCacheFileValid");
        String filePath;
        if (filePackageInfo == null) {
            return false;
        }
        // The recorded file is looked up by name in the download directory; a missing file means a
        // download is needed.
        filePath = DownloadFileManager.getSaveFilePath(filePackageInfo.fileName);
        File resFile = new File(filePath);
        if (!resFile.exists()) {
            TLog.d(TAG, "文件不存在");
            return false;
        }
        // With no recorded MD5, the file's presence is enough. Otherwise the computed MD5 must
        // match exactly, and a hashing error counts as invalid.
        if (TextUtils.isEmpty(filePackageInfo.fileMD5)) {
            return true;
        } else {
            try {
                String md5 = FuncUtils.getFileMD5(filePath);
                TLog.d(TAG, "文件实际MD5 : " + md5);
                if (!TextUtils.isEmpty(md5) &&
                        md5.equals(filePackageInfo.fileMD5)) {
                    TLog.d(TAG, "文件MD5一致");
                    return true;
                }
                return false;
            } catch (Exception e) {
                TLog.d(TAG, "checkCacheFileValid, ex=" + e);
            }
        }
        return false;
    }

    private void downloadNBPackage(String downloadUrl, String fileName) {

        // Skips a second start for the URL already downloading. The mark is cleared by
        // downloadCallback() and by the failed, deleted or paused states.
        if (downloadUrl.equals(this.downloadingUrl)) {
            //prevent duplicated download
            return;
        }
        this.downloadingUrl = downloadUrl;
        TLog.d(TAG, "downloadNBPackage");
        Map<String, String> extraInfo = new HashMap<>();
        // The listener is added before the download starts, so no state change for this download
        // is missed.
        DownloadManager.getInstance().addDownloadListener(downloadListener);
        int err = DownloadManager.getInstance().startDownload(downloadUrl,
                2,
                "resource/tm.android.unknown",
                fileName,
                extraInfo);
        TLog.d(TAG, "downloadNBPackage " + err);
        // startDownload may report the file as already complete, in which case the success path
        // runs at once. Any other result besides START_OK counts as failure.
        if (err == DownloadInfo.STATUS_SUCCEED) {
            //已经下载成功
            this.onNBPackageDownloadSucc(downloadUrl);
        } else if (err != DownloadManager.START_OK) {
            this.downloadCallback(false);
        }
    }

    private void downloadCallback(boolean success) {
        // Clearing downloadingUrl on every outcome allows the same URL to be downloaded again
        // later.
        this.downloadingUrl = "";
        if(listener != null && this.needDownloadRet) {
            listener.onDownloadResult(success);
        }
    }

    private void onNBPackageDownloadSucc(String downloadUrl) {
        TLog.d(TAG, "onNBPackageDownloadSucc, url=" + downloadUrl);
        DownloadInfo downloadInfo = DownloadManager.getInstance().queryDownloadInfo(downloadUrl);
        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.mFileName)) {
            return;
        }
        // Ignores completions for any URL other than the current remote package's, for example an
        // earlier download that finishes after a newer reply.
        if(this.remoteInfo == null || !downloadUrl.equals(this.remoteInfo.downloadUrl)) {
            return;
        }

        //先拷贝到缓存目录下
        String zipFilePath = DownloadFileManager.getSaveFilePath(downloadInfo.mFileName);
        PackageInfo filePackageInfo = new PackageInfo();
        // The zip is copied into a cache folder named by the URL MD5 and unzipped there. The MD5
        // of the unzipped files is stored as PREF_NB_NEW_UNZIP_MD5.
        String destPath = DownloadFileManager.getNBCachePath(this.remoteInfo.urlMD5)
                + File.separator + downloadInfo.mFileName;
        String zipMd5;
        String unzipMd5;

        try {
            FuncUtils.copyFile(zipFilePath, destPath);
            zipMd5 = FuncUtils.getFileMD5(zipFilePath);

            //下载的zip包解压
            FuncUtils.UnZipFolder(destPath, DownloadFileManager.getNBCachePath(FuncUtils.getStringMD5(downloadUrl)));
            //根据解压后的结果计算MD5
            unzipMd5 = FuncUtils.getUnzipFilesMD5(DownloadFileManager.getNBCachePath(FuncUtils.getStringMD5(downloadUrl)));
        } catch (Exception e) {
            com.tencent.up.nb.common.TLog.d("NBUpdate", "出现异常 e " + e.toString());
            downloadCallback(false);
            e.printStackTrace();
            return;
        }

        //不为空的情况下要求 MD5 一致
        if (!TextUtils.isEmpty(this.remoteInfo.fileMD5) &&
                (TextUtils.isEmpty(zipMd5) || !zipMd5.equals(this.remoteInfo.fileMD5))) {
            com.tencent.up.nb.common.TLog.d("NBUpdate", "MD5 值不一致");
            downloadCallback(false);
            return;
        }

        this.remoteInfo.fileMD5 = zipMd5;
        filePackageInfo.fileMD5 = zipMd5;
        filePackageInfo.fileName = downloadInfo.mFileName;
        filePackageInfo.versionNo = this.remoteInfo.versionNo;
        filePackageInfo.urlMD5 = this.remoteInfo.urlMD5;

        // filePackageInfo carries remoteInfo's urlMD5, so this comparison holds whenever that
        // urlMD5 is non-empty. With an empty urlMD5, nothing is recorded and no callback is made.
        if (this.remoteInfo.equals(filePackageInfo)) {
            TLog.d(TAG, "nb 包下载成功保存参数 filePackageInfo.urlMD5 = "
                    + filePackageInfo.urlMD5 + "  " + FuncUtils.getStringMD5(downloadUrl) +
                    "  解压包MD5 = " + unzipMd5);
            SharedPreferences pre = FuncUtils.getSharedPreferences(GRobotApplication.self());
            pre.edit().putString("PREF_NB_NEW_ZIP_MD5", filePackageInfo.fileMD5).commit();
            pre.edit().putString("PREF_NB_NEW_VERSION", filePackageInfo.versionNo).commit();
            pre.edit().putString("PREF_NB_NEW_FILENAME", filePackageInfo.fileName).commit();
            // Only the unzip MD5 write is checked; if commit() fails, the write is retried with
            // the asynchronous apply().
            boolean commitSucc = pre.edit().putString("PREF_NB_NEW_UNZIP_MD5", unzipMd5).commit();
            com.tencent.up.nb.common.TLog.d("NBUpdate", "nb 包下载成功保存参数 succ" + commitSucc);
            if (!commitSucc) {
                pre.edit().putString("PREF_NB_NEW_UNZIP_MD5", unzipMd5).apply();
            }
            pre.edit().putString("PREF_NB_NEW_URL_MD5", filePackageInfo.urlMD5).commit();
            // The previously recorded package becomes the "old" one only when it comes from a
            // different URL, so installing the same URL again keeps the earlier old record.
            // deleteOldPackage() keeps the files of both packages.
            if (this.localInfo != null && !this.remoteInfo.equals(this.localInfo)) {
                pre.edit().putString("PREF_NB_OLD_ZIP_MD5", this.localInfo.fileMD5).commit();
                pre.edit().putString("PREF_NB_OLD_URL_MD5", this.localInfo.urlMD5).commit();
                pre.edit().putString("PREF_NB_OLD_FILENAME", this.localInfo.fileName).commit();
                pre.edit().putString("PREF_NB_OLD_VERSION", this.localInfo.versionNo).commit();
            }
            downloadCallback(true);
        }
    }

    //功能描述：删除上一个后台包
    private static void deleteOldPackage() {
        SharedPreferences pre = FuncUtils.getSharedPreferences(GRobotApplication.self());
        String oldUrlMd5 = pre.getString("PREF_NB_OLD_URL_MD5", "");
        String newUrlMd5 = pre.getString("PREF_NB_NEW_URL_MD5", "");
        // With no recorded packages, nothing is deleted.
        if (TextUtils.isEmpty(oldUrlMd5) && TextUtils.isEmpty(newUrlMd5)) {
            return;
        }
        File nbRootPath = new File(DownloadFileManager.getNBSavePathRootDir());
        File[] files = nbRootPath.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String filePath = file.getPath();
            // Each entry in the save root is kept when its path contains the old or the new URL
            // MD5, and cleared otherwise. For example, with only a new MD5 "ab" recorded, an entry
            // named "cd" is removed.
            if (!TextUtils.isEmpty(oldUrlMd5) && filePath.contains(oldUrlMd5)) {
                continue;
            }
            if (!TextUtils.isEmpty(newUrlMd5) && filePath.contains(newUrlMd5)) {
                continue;
            }
            FuncUtils.clearFiles(file.getAbsolutePath());
        }
    }

    private final IDownloadManagerListener downloadListener = new IDownloadManagerListener() {
        @Override
        public void onDownloadStateChanged(final String url, int state, int errorCode, String errorMsg) {
            TLog.d(TAG, "state = " + state);
            // Success runs the copy, unzip and record path. Failure, deletion and pause only clear
            // downloadingUrl, so that a later request can start the same URL again.
            if (state == DownloadInfo.STATUS_SUCCEED) {
                TLog.d(TAG, "url = " + url + " 下载成功!");
                onNBPackageDownloadSucc(url);
            } else if (state == DownloadInfo.STATUS_DELETED || state == DownloadInfo.STATUS_FAILED || state == DownloadInfo.STATUS_PAUSED) {
                downloadingUrl = "";
            }
        }

        @Override
        public void onDownloadProgressChanged(String url, long receivedLen, long totalLen) {
            TLog.d(TAG, "receivedLen = " + receivedLen);
        }
    };
}
