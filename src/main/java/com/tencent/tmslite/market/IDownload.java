package com.tencent.tmslite.market;

import android.app.Activity;
import android.content.ComponentName;

/**
 * Downloads and installs through the app market's download service. The service answers later
 * through TmsCallback; every call returns whether its request went out.
 */
public interface IDownload {
    /** Download states as the market reports them. */
    int STATE_NONE = 0;
    int STATE_DOWNLOADING = 1;
    int STATE_PAUSED = 2;
    int STATE_DOWNLOADED = 3;
    int STATE_INSTALLING = 4;

    boolean bindService(Activity activity, TmsCallback callback);

    boolean unBindService(Activity activity);

    boolean queryState(String pkgName, String versionName);

    boolean install(String pkgName, String versionName);

    boolean download(String pkgName, String versionName, int type);

    void pause(boolean isPause);

    interface TmsCallback {
        void onServiceConnected(ComponentName name);

        void onQueryState(String pkgName, String versionName, int state, float progress, long apkSize, long currentSize);

        void onNoticeInstallApk(String pkgName, String versionName);

        void onError(String msg);

        void onDownloadProcess(String pkgName, String versionName, int state, float progress, long apkSize, long currentSize);
    }
}
