/*
 * Singleton that ties a native engine to Android. Loading the class pulls in the native libraries,
 * and onCreate sets up GCloud, TDataMaster, Apollo, the native side, the TkdDownload downloader
 * and Beacon reporting. The private callbacks pass progress, errors, success and new-version
 * offers to the registered observer and send OfflineDownloadReport events. A download begun by
 * StartDownload runs in the downloader; pollCallback, called repeatedly by the host, checks it
 * every fifth call, reports the outcome to native code, then runs the native poll. Because
 * onCreate does the native and downloader setup, it must run before startDolphin or pollCallback.
 */
package com.elriren.apollo.dolphin4tgpa;

import android.app.Service;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.tencent.beacon.event.open.BeaconConfig;
import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.BeaconInitException;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.beacon.event.open.EventResult;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.tdm.TDataMaster;
import com.elriren.apollo.Apollo;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadInfo;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadListener;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadStatus;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadTaskInfo;
import com.elriren.apollo.dolphin4tgpa.downloader.ITkdDownloader;
import com.elriren.apollo.dolphin4tgpa.downloader.TkdDownload;
import com.elriren.apollo.dolphin4tgpa.downloader.TkdDownloaderConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Dolphin4TGPA {

    /**
     * Integer log levels that rise from kLogDebug at 0 to kLogNone at 5, in the int form that
     * setLogLevel takes.
     */
    public static class LogLevel {
        public static final int kLogDebug = 0;
        public static final int kLogInfo = 1;
        public static final int kLogWarning = 2;
        public static final int kLogEvent = 3;
        public static final int kLogError = 4;
        public static final int kLogNone = 5;
    }

    /**
     * Numeric stage codes in three groups: 0 to 31, 69 to 79 and 90 to 97, with kSuccess at 99 and
     * kFail at 100 above all of them.
     */
    private static final int kStart = 0;

    private static final int kSelfDataCheck = 1;
    private static final int kSelfDataRepair = 2;
    private static final int kGetVersionInfo = 3;
    private static final int kGetDownloadVersion = 4;
    private static final int kDownloadData = 5;
    private static final int kMergeData = 6;
    private static final int kExtractData = 7;
    private static final int kDiffUpdate = 8;
    private static final int kFullUpdate = 9;
    private static final int kFirstExtract = 10;
    private static final int kFullUpdate_Extract = 11;
    private static final int kFullUpdate_GetFileList = 12;
    private static final int kFullUpdate_GetMetaFile = 13;
    private static final int kFullUpdate_CompareMetaFile = 14;
    private static final int kDownApkConfig = 15;
    private static final int kCreateApk = 16;
    private static final int kCheckApkMd5 = 17;
    private static final int kFullUpdate_CreateTask = 18;
    private static final int kRestoreIFS = 19;
    private static final int kMergeIFS = 20;
    private static final int kDownPackage = 21;
    private static final int kFileDiff = 22;
    private static final int kFileDiff_DownConfig = 23;
    private static final int kFileDiff_DownDiff = 24;
    private static final int kFileDiff_CheckLocalFile = 25;
    private static final int kFileDiff_MergeDiff = 26;
    private static final int kFileDiff_RestoreFullIfs = 27;
    private static final int kFileDiff_DownFullIfs = 28;
    private static final int kFileDiff_ExtractFullFile = 29;
    private static final int kFileDiff_CreateTask = 30;
    private static final int kFileList_Check = 31;

    /**
    * Apk自更新进度
    */
    private static final int kApkUpdate = 70;
    private static final int kApkUpdateDownConfig = 71;
    private static final int kApkUpdateDownDiffFile = 72;
    private static final int kApkUpdateDownFullApk = 73;
    private static final int kApkUpdateCheckCompletedApk = 74;
    private static final int kApkUpdateCheckLocalApk = 75;
    private static final int kApkUpdateCheckConfig = 76;
    private static final int kApkUpdateCheckDiff = 77;
    private static final int kApkUpdateMergeDiff = 78;
    private static final int kApkUpdateCheckFull = 79;

    private static final int kDolphin_Version = 69;

    private static final int kSourceUpdateCures = 90;
    private static final int kSourceUpdateDownloadList = 91;
    private static final int kSourcePrepareUpdate = 92;
    private static final int kSourceAnalyseDiff = 93;
    private static final int kSourceExpandCures = 94;
    private static final int kSourceDownload = 95;
    private static final int kSourceExtract = 96;
    private static final int kSourceDownload4IOSBGDownload = 97;

    private static final int kFail = 100;
    private static final int kSuccess = 99;

    /**
     * Created inside the static block after every library has loaded, so any native method called
     * on the instance from getInstance has its code present.
     */
    private static final Dolphin4TGPA sInstance;
    static {
        // Each library loads once, during class initialization, in this fixed order; if any of
        // them fails to load, the class cannot initialize and no instance exists.
        System.loadLibrary("gcloudcore");
        System.loadLibrary("TDataMaster");
        System.loadLibrary("apollo");
        System.loadLibrary("dolphin4tgpa");
        System.loadLibrary("qmp");
        sInstance = new Dolphin4TGPA();
    }

    private boolean isStart = false;
    /**
     * Holds the size passed to onGetNewVersion. onSuccess sends its final Beacon report only when
     * this value is above zero.
     */
    private long mTotalSize = 0L;
    /**
     * This stage goes into the final report. onGetNewVersion resets it to 0, and nothing else in
     * this class changes it.
     */
    private int mCurStage = 0;

    /**
     * Only StartDownload sets this, and only when a real download begins; pollCallback clears it
     * on COMPLETE or FAILED. While it is true, pollCallback checks the task for mDownloadingUrl.
     * Only one URL is tracked, so a second StartDownload replaces the first.
     */
    private boolean isDownloading = false;
    private String mDownloadingUrl = "";

    private Dolphin4TGPA() {
    }

    /**
     * Counts calls to pollCallback so the downloader is queried on every fifth call only.
     */
    private int mFrameCount = 0;

    public static Dolphin4TGPA getInstance() {
        return sInstance;
    }

    //调用底层  通知Dolphin下载任务返回。
    public native void OnFileDownloadSucc(long fileSize);
    public native void OnFileDownloadError();
    public native void setLogLevel(int level);

    /**
     * Returns true only when the downloader reports the task as COMPLETE and the file still exists
     * at folderPath plus fileName. If the file was deleted after completion, the result is false,
     * so StartDownload fetches it again.
     */
    public boolean IsFinish(String url)
    {
        DownloadTaskInfo downloadItem = TkdDownload.downloader().getDownload(url);
        if(downloadItem != null && downloadItem.downloadStatus == DownloadStatus.COMPLETE )
        {
            String file_path=downloadItem.folderPath + File.separator + downloadItem.fileName;
            File f =new File(file_path);
            return f.exists();
        }
        return false;
    }

    /**
     * Returns false only when there is no downloader; otherwise it returns true whether the file
     * was already present or a new download was queued.
     */
    private boolean StartDownload(String url, String path, String name) {
        ITkdDownloader downloader = TkdDownload.downloader();
        if(downloader == null)
        {
            Log.i("Dolphin4TGPA", "StartDownload failed. download is null, url :  "+url);
            return false;
        }

        // An already finished file is reported to native code at once with size 0 and
        // isDownloading stays false, so pollCallback will not report it a second time.
        if(IsFinish(url))
        {
            Log.i("Dolphin4TGPA", "StartDownload. already finished url :  "+url);
            OnFileDownloadSucc(0);
        }
        else
        {
            DownloadInfo downloadInfo = new DownloadInfo
                    .Builder(url)
                    .fileName(name)
                    .folderPath(path)
                    .build();
            // The flag and URL are set before startDownload so the next qualifying pollCallback
            // finds this task, even though the task may not exist yet.
            isDownloading = true;
            mDownloadingUrl = url;
            Log.i("Dolphin4TGPA", "StartDownload. url :  "+mDownloadingUrl);
            downloader.startDownload(downloadInfo);
        }
        return true;
    }

    private float mSgameOfflineDownloadWriteRatio = 0;
    private DolphinObserver4TGPA_V2 mCallback = null;
    /**
     * A null argument is ignored and leaves the previous observer in place, so once an observer is
     * set it cannot be cleared through this method.
     */
    public void setDolphinObserver(DolphinObserver4TGPA_V2 callback) {
        if (callback != null)
        {
            mCallback = callback;
        }
    }

    /**
     * Only logs and forwards to the observer; no Beacon event is sent for progress from here.
     */
    private void onProgress(int nowStage, int nowVersionStage, long totalSize, long nowAt) {
        Log.i("Dolphin4TGPA", "onProgress. updateStage:" + nowStage
                + " curVersionStage:" + nowVersionStage
                + " totalSize:" + totalSize
                + " nowSize:" + nowAt);
        if (mCallback != null) {
            mCallback.onProgress(nowStage, nowVersionStage, totalSize, nowAt);
        }
    }

    /**
     * Set once in onCreate and attached to every Beacon report; it stays 0 if onCreate never
     * received a service.
     */
    private long mStartTimestamp = 0L;
    /**
     * These defaults go into every report until updateVersion replaces them.
     */
    private String mFromVersion = "0.0.0.0";
    private String mToVersion = "0.0.0.0";
    /**
     * Sends an onError event with the code, start timestamp and version pair. The report goes out
     * whether or not an observer is registered.
     */
    private void reportBeaconOnError(long errorCode) {
        Map<String,String> tmpMap = new HashMap<>();
        tmpMap.put("type", "onError");
        tmpMap.put("errorCode",String.valueOf(errorCode));
        tmpMap.put("startTimestamp",String.valueOf(mStartTimestamp));
        tmpMap.put("fromVersion",String.valueOf(mFromVersion));
        tmpMap.put("toVersion",String.valueOf(mToVersion));

        BeaconEvent event = BeaconEvent.builder()
                .withCode("OfflineDownloadReport")
                .withParams(tmpMap)
                .build();

        BeaconReport.getInstance().report(event);
        Log.i("Dolphin4TGPA", "OfflineDownloadReportError startTimestamp : " + mStartTimestamp + " errorCode : " + errorCode
                + " fromVersion : " + mFromVersion + " toVersion : " + mToVersion);
    }

    /**
     * The parameter hides the field of the same name, so the totalSize in the report is the
     * argument passed here.
     */
    private void reportBeaconOnGetNewVersion(long mTotalSize, long needDownloadSize) {
        Map<String,String> tmpMap = new HashMap<>();
        tmpMap.put("type", "getNewVersion");
        tmpMap.put("totalSize",String.valueOf(mTotalSize));
        tmpMap.put("needDownloadSize",String.valueOf(needDownloadSize));
        tmpMap.put("startTimestamp",String.valueOf(mStartTimestamp));
        tmpMap.put("fromVersion",String.valueOf(mFromVersion));
        tmpMap.put("toVersion",String.valueOf(mToVersion));

        BeaconEvent event = BeaconEvent.builder()
                .withCode("OfflineDownloadReport")
                .withParams(tmpMap)
                .build();

        BeaconReport.getInstance().report(event);
    }

    /**
     * Marks the event allDone when both sizes are equal. For example, onSuccess passes mTotalSize
     * for both, so its report always carries allDone=true.
     */
    private void reportBeacon(int stage, long totalAt, long nowAt) {
        Map<String,String> tmpMap = new HashMap<>();
        tmpMap.put("type","onProgress");
        tmpMap.put("stage",String.valueOf(stage));
        tmpMap.put("nowSize",String.valueOf(nowAt));
        tmpMap.put("totalSize",String.valueOf(totalAt));
        tmpMap.put("fromVersion",String.valueOf(mFromVersion));
        tmpMap.put("toVersion",String.valueOf(mToVersion));
        tmpMap.put("startTimestamp",String.valueOf(mStartTimestamp));

        if(totalAt == nowAt) {
            tmpMap.put("allDone", "true");
        }
        BeaconEvent event = BeaconEvent.builder()
                .withCode("OfflineDownloadReport")
                .withParams(tmpMap)
                .build();

        // The EventResult is only logged and does not affect the caller.
        EventResult result =BeaconReport.getInstance().report(event);
        Log.i("Dolphin4TGPA", "OfflineDownloadReport startTimestamp : " + mStartTimestamp + " nowSize : " + nowAt
                + " totalSize : " + totalAt + " fromVersion : " + mFromVersion + " toVersion : " + mToVersion);
        Log.i("Dolphin4TGPA", "EventResult{ "
                + "eventID:" + result.eventID
                + ", errorCode: " + result.errorCode
                + ", errorMsg: " + result.errMsg + "}");
    }
    /**
     * The observer is told first and the Beacon error report follows.
     */
    private void onError(long errorCode) {
        Log.i("Dolphin4TGPA", "onError. errorCode:" + errorCode);
        if (mCallback != null) {
            mCallback.onError(errorCode);
        }
        reportBeaconOnError(errorCode);
    }

    /**
     * If mTotalSize is still 0, meaning onGetNewVersion has not stored a positive size, no Beacon
     * report is sent.
     */
    private void onSuccess(String versionMd5) {
        Log.i("Dolphin4TGPA", "onSuccess. versionMd5:" + versionMd5);
        if (mCallback != null) {
            mCallback.onSuccess(versionMd5);
        }
        if (mTotalSize > 0) {
            reportBeacon(mCurStage, mTotalSize, mTotalSize);
        }
    }

    /**
     * Stores the second argument as mTotalSize and resets the stage before asking the observer.
     * The method returns true whatever the observer answers; that answer is only logged.
     */
    private boolean onGetNewVersion(int updateStage, long toVersion, long needDownloadSize, String versionMd5) {
        Log.i("Dolphin4TGPA", "onGetNewVersion updateStage:" + updateStage + " toVersion:" + toVersion +
                " needDownloadSize:" + needDownloadSize + " versionMd5:" + versionMd5);
        reportBeaconOnGetNewVersion(toVersion, needDownloadSize);
        mTotalSize = toVersion;
        mCurStage = 0;
        if (mCallback != null) {
            boolean isDownloadFlag = mCallback.onGetNewVersion(updateStage, toVersion, needDownloadSize, versionMd5);
            Log.i("Dolphin4TGPA", "mCallback.onGetNewVersion : %d" + (isDownloadFlag ? 1 : 0));
        }
        return true;
    }
    /**
     * Sets the version pair that every later Beacon report carries.
     */
    private void updateVersion(String fromVersion, String toVersion) {
        mFromVersion = fromVersion;
        mToVersion = toVersion;
        Log.i("Dolphin4TGPA", "updateVersion fromVersion : " + fromVersion + " toVersion : " + toVersion);
    }

    private Service mService = null;
    /**
     * Does nothing when service is null, which leaves mService, the downloader and Beacon
     * uninitialized. Otherwise the SDK components start with the service and its application
     * context before the native init, and the downloader is set up before Beacon starts.
     */
    public void onCreate(Service service) {
        if (service != null) {
            mService = service;
            TDataMaster.getInstance().initialize(mService.getApplicationContext());
            GCloudAppLifecycle.Instance.onCreate(service);
            Apollo.Instance.Initialize(service, null);
            // Native init runs after TDataMaster, GCloud lifecycle and Apollo have started, so it
            // can rely on them.
            init();
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            String model = Build.MODEL;  //获取手机型号
            BeaconConfig beaconConfig = BeaconConfig.builder()
                    .setModel(model)
                    .build();
            BeaconReport beaconReport = BeaconReport.getInstance();
            //optionally enable or disable the debug output of Beacon.
            beaconReport.setLogAble(true);
            try {
                // The timestamp is taken here, once per onCreate, and is shared by all later
                // reports.
                mStartTimestamp = System.currentTimeMillis();
                /**
                 * 高级设置 根据需求设置以实现自己的业务逻辑（选填）
                 */
                TkdDownloaderConfig downloaderConfig = new TkdDownloaderConfig
                        .Builder()
                        .build();
                TkdDownload.init(mService.getApplicationContext(), downloaderConfig);
                // The listener only logs status changes; native code learns of success or failure
                // only through pollCallback.
                TkdDownload.downloader().addDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStatusChanged(DownloadStatus downloadStatus, DownloadTaskInfo downloadItem) {
                        if (downloadStatus == DownloadStatus.COMPLETE) {
                            //下载完成，根据fileName和folderPath判断文件位置。
                            Log.i("Dolphin4TGPA", "Download complete " + downloadItem.taskId
                                    + " folderPath : " + downloadItem.folderPath
                                    + " fileName : " + downloadItem.fileName
                                    + " fileSize : " + downloadItem.fileSize
                                    + " url : " + downloadItem.url);
                        } else if (downloadStatus == DownloadStatus.FAILED) {
                            //下载失败
                            Log.i("Dolphin4TGPA", "Download failed " + downloadItem.taskId
                                    + " url : " + downloadItem.url
                                    + " error : " + downloadItem.errorDetail);
                        }
                        else if(downloadStatus == DownloadStatus.PROGRESS)
                        {
                            Log.i("Dolphin4TGPA", "Download PROGRESS " + downloadItem.taskId
                                    + " url : " + downloadItem.url
                                    + " fileSize : " + downloadItem.fileSize
                                    + " downloadedSize : " + downloadItem.downloadedSize);
                        }
                        else {
                            Log.i("Dolphin4TGPA", "Download Status " + downloadItem.downloadStatus+ "taskid : "+ downloadItem.taskId
                                    + " url : " + downloadItem.url
                                    + " path : " + downloadItem.folderPath
                                    + " fileName : " + downloadItem.fileName);
                        }
                    }
                });
                // Only BeaconInitException is caught, so any other exception from this block
                // reaches the caller.
                beaconReport.start(mService.getApplicationContext(), "YOUR_BEACON_APP_KEY", beaconConfig);
            }catch (BeaconInitException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when the ConnectivityManager or the Wi-Fi network info is null; otherwise it
     * returns true only while the Wi-Fi network is connected.
     */
    public static boolean isWifiEnabled(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiEnabled = false;
        if (connectivityManager != null) {
            NetworkInfo connManager = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(connManager != null) {
                isWifiEnabled = connManager.isConnected();
            }
        }
        return isWifiEnabled;
    }

    /**
     * Increments the counter on every call; the downloader is queried only when a download is
     * tracked and the count is a multiple of 5, which are calls 5, 10, 15 and so on.
     */
    public boolean pollCallback() {
        mFrameCount++;
        if(isDownloading && mFrameCount % 5 == 0)
        {

            DownloadTaskInfo downloadItem = TkdDownload.downloader().getDownload(mDownloadingUrl);

        // The downloader makes the task on its own thread, so an early poll (or one after a
        // delete) finds none yet: a later frame looks again.
        if (downloadItem == null) {
            Log.i("Dolphin4TGPA", "Poll Download no task yet, url : " + mDownloadingUrl);
        } else if(downloadItem.downloadStatus == DownloadStatus.COMPLETE) {
            //下载完成，根据fileName和folderPath判断文件位置。
            OnFileDownloadSucc(downloadItem.fileSize/1024);
            Log.i("Dolphin4TGPA", "Poll Download complete " + downloadItem.taskId
                    + " folderPath : " + downloadItem.folderPath
                    + " fileName : " + downloadItem.fileName
                    + " fileSize : " + downloadItem.fileSize
                    + " url : " + downloadItem.url);
            // Clearing the flag stops further checks, so native code hears about this download
            // exactly once.
            isDownloading = false;
            mDownloadingUrl = "";
        } else if (downloadItem.downloadStatus == DownloadStatus.FAILED) {
            //下载失败
            Log.i("Dolphin4TGPA", "Poll Download failed " + downloadItem.taskId
                    + " url : " + downloadItem.url
                    + " error : " + downloadItem.errorDetail);
            OnFileDownloadError();
            isDownloading = false;
            mDownloadingUrl = "";
        }
        else if(downloadItem.downloadStatus == DownloadStatus.PROGRESS)
        {
            Log.i("Dolphin4TGPA", "Poll Download PROGRESS " + downloadItem.taskId
                    + " url : " + downloadItem.url
                    + " fileSize : " + downloadItem.fileSize
                    + " downloadedSize : " + downloadItem.downloadedSize);
        }
        else {
            Log.i("Dolphin4TGPA", "Download Status " + downloadItem.downloadStatus+ "taskid : "+ downloadItem.taskId
                    + " url : " + downloadItem.url
                    + " path : " + downloadItem.folderPath
                    + " fileName : " + downloadItem.fileName);
        }
        }
        // The native poll runs on every call, whether or not the download was checked, and its
        // result is returned to the host.
        return poll();
    }

    public void startDolphin() {
        start();
    }

    /**
     * Delegates to the native cancel; it does not stop a download running in TkdDownload or clear
     * isDownloading.
     */
    public void stopDolphin() { cancel(); }

    /**
     * Shuts down TDataMaster, GCloud lifecycle and Apollo in the order onCreate started them; the
     * downloader, Beacon and mService are left untouched.
     */
    public void onDestroy() {
        TDataMaster.getInstance().onDestroy();
        GCloudAppLifecycle.Instance.onDestroy();
        Apollo.Instance.OnDestroy();
    }

    private native void init();
    private native boolean poll();
    private native void start();
    private native void cancel();
}
