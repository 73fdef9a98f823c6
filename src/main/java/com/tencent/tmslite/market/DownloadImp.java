package com.tencent.tmslite.market;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Talks to the app market's download service through Messengers: each request is a Message with
 * the package and version in its data, and the service's answers come back to replies, on the
 * main thread.
 */
class DownloadImp implements IDownload {
    static final String MARKET_PACKAGE = "com.tencent.android.qqdownloader";
    static final String ACTION_DOWNLOAD_SERVICE = "com.tencent.tmslite.market.action.DOWNLOAD_SERVICE";

    static final int MSG_QUERY_STATE = 1;
    static final int MSG_DOWNLOAD = 2;
    static final int MSG_INSTALL = 3;
    static final int MSG_PAUSE = 4;
    static final int MSG_STATE = 101;
    static final int MSG_PROGRESS = 102;
    static final int MSG_INSTALL_READY = 103;
    static final int MSG_ERROR = 104;

    static final String KEY_PACKAGE = "package";
    static final String KEY_VERSION = "version";
    static final String KEY_TYPE = "type";
    static final String KEY_PAUSE = "pause";
    static final String KEY_STATE = "state";
    static final String KEY_PROGRESS = "progress";
    static final String KEY_APK_SIZE = "apkSize";
    static final String KEY_CURRENT_SIZE = "currentSize";
    static final String KEY_MESSAGE = "message";

    private Context context;
    private TmsCallback callback;
    private Messenger service;
    private boolean bound;

    private final Messenger replies = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (callback == null) {
                return;
            }
            Bundle data = msg.getData();
            String pkg = data.getString(KEY_PACKAGE);
            String ver = data.getString(KEY_VERSION);
            int state = data.getInt(KEY_STATE);
            float progress = data.getFloat(KEY_PROGRESS);
            long apkSize = data.getLong(KEY_APK_SIZE);
            long currentSize = data.getLong(KEY_CURRENT_SIZE);
            switch (msg.what) {
                case MSG_STATE:
                    callback.onQueryState(pkg, ver, state, progress, apkSize, currentSize);
                    break;
                case MSG_PROGRESS:
                    callback.onDownloadProcess(pkg, ver, state, progress, apkSize, currentSize);
                    break;
                case MSG_INSTALL_READY:
                    callback.onNoticeInstallApk(pkg, ver);
                    break;
                case MSG_ERROR:
                    callback.onError(data.getString(KEY_MESSAGE));
                    break;
                default:
                    break;
            }
        }
    });

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            if (callback != null) {
                callback.onServiceConnected(name);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            if (callback != null) {
                callback.onError("market service disconnected");
            }
        }
    };

    @Override
    public boolean bindService(Activity activity, TmsCallback callback) {
        this.context = activity.getApplicationContext();
        this.callback = callback;
        Intent intent = new Intent(ACTION_DOWNLOAD_SERVICE).setPackage(MARKET_PACKAGE);
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        return bound;
    }

    @Override
    public boolean unBindService(Activity activity) {
        if (!bound) {
            return false;
        }
        context.unbindService(connection);
        bound = false;
        service = null;
        return true;
    }

    private boolean send(int what, String pkg, String ver, Bundle extra) {
        if (service == null) {
            return false;
        }
        Message msg = Message.obtain(null, what);
        Bundle data = extra == null ? new Bundle() : extra;
        data.putString(KEY_PACKAGE, pkg);
        data.putString(KEY_VERSION, ver);
        msg.setData(data);
        msg.replyTo = replies;
        try {
            service.send(msg);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    @Override
    public boolean queryState(String pkgName, String versionName) {
        return send(MSG_QUERY_STATE, pkgName, versionName, null);
    }

    @Override
    public boolean install(String pkgName, String versionName) {
        return send(MSG_INSTALL, pkgName, versionName, null);
    }

    @Override
    public boolean download(String pkgName, String versionName, int type) {
        Bundle extra = new Bundle();
        extra.putInt(KEY_TYPE, type);
        return send(MSG_DOWNLOAD, pkgName, versionName, extra);
    }

    /** Pauses or resumes the market's current download. */
    @Override
    public void pause(boolean isPause) {
        Bundle extra = new Bundle();
        extra.putBoolean(KEY_PAUSE, isPause);
        send(MSG_PAUSE, null, null, extra);
    }
}
