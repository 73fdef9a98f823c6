/*
 * Stand-in for the app market's download service, which lives in the market app and is not
 * rebuilt. It answers DownloadImp's messages: the market's store is the folder apkFolder, holding
 * "<package>-<version>.apk"; a download copies that file in CHUNK-byte steps, reporting each step,
 * can be paused and resumed, and ends with the install notice.
 */
package com.tencent.tmslite.market;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class MarketDownloadService extends Service {
    public static final int CHUNK = 64 * 1024;
    /** The market's store of APKs. */
    public static File apkFolder;

    private static class Task {
        String pkg;
        String ver;
        File apk;
        File target;
        long done;
        int state = IDownload.STATE_NONE;
        Messenger client;
    }

    private final Map<String, Task> tasks = new HashMap<>();
    private Task current;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String pkg = data.getString(DownloadImp.KEY_PACKAGE);
            String ver = data.getString(DownloadImp.KEY_VERSION);
            if (msg.what == DownloadImp.MSG_PAUSE) {
                pause(data.getBoolean(DownloadImp.KEY_PAUSE));
                return;
            }
            Task task = task(pkg, ver);
            if (task == null) {
                reply(msg.replyTo, DownloadImp.MSG_ERROR, null, "no apk for " + pkg + " " + ver);
                return;
            }
            task.client = msg.replyTo;
            switch (msg.what) {
                case DownloadImp.MSG_QUERY_STATE:
                    reply(task.client, DownloadImp.MSG_STATE, task, null);
                    break;
                case DownloadImp.MSG_DOWNLOAD:
                    if (task.state == IDownload.STATE_NONE || task.state == IDownload.STATE_PAUSED) {
                        task.state = IDownload.STATE_DOWNLOADING;
                        current = task;
                        post(() -> step(task));
                    }
                    break;
                case DownloadImp.MSG_INSTALL:
                    if (task.state == IDownload.STATE_DOWNLOADED) {
                        task.state = IDownload.STATE_INSTALLING;
                        reply(task.client, DownloadImp.MSG_STATE, task, null);
                    } else {
                        reply(task.client, DownloadImp.MSG_ERROR, null, pkg + " " + ver + " is not downloaded");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Task task(String pkg, String ver) {
        String key = pkg + "-" + ver;
        Task task = tasks.get(key);
        if (task == null && apkFolder != null && new File(apkFolder, key + ".apk").isFile()) {
            task = new Task();
            task.pkg = pkg;
            task.ver = ver;
            task.apk = new File(apkFolder, key + ".apk");
            task.target = new File(getCacheDir(), key + ".apk");
            tasks.put(key, task);
        }
        return task;
    }

    private void step(Task task) {
        if (task.state != IDownload.STATE_DOWNLOADING) {
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(task.apk, "r");
             RandomAccessFile out = new RandomAccessFile(task.target, "rw")) {
            byte[] buffer = new byte[(int) Math.min(CHUNK, task.apk.length() - task.done)];
            in.seek(task.done);
            in.readFully(buffer);
            out.seek(task.done);
            out.write(buffer);
            task.done += buffer.length;
        } catch (IOException e) {
            task.state = IDownload.STATE_PAUSED;
            reply(task.client, DownloadImp.MSG_ERROR, null, "download failed: " + e.getMessage());
            return;
        }
        if (task.done >= task.apk.length()) {
            task.state = IDownload.STATE_DOWNLOADED;
            reply(task.client, DownloadImp.MSG_PROGRESS, task, null);
            reply(task.client, DownloadImp.MSG_INSTALL_READY, task, null);
        } else {
            reply(task.client, DownloadImp.MSG_PROGRESS, task, null);
            handler.post(() -> step(task));
        }
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    private void pause(boolean isPause) {
        Task task = current;
        if (task == null) {
            return;
        }
        if (isPause && task.state == IDownload.STATE_DOWNLOADING) {
            task.state = IDownload.STATE_PAUSED;
            reply(task.client, DownloadImp.MSG_PROGRESS, task, null);
        } else if (!isPause && task.state == IDownload.STATE_PAUSED) {
            task.state = IDownload.STATE_DOWNLOADING;
            post(() -> step(task));
        }
    }

    private static void reply(Messenger client, int what, Task task, String message) {
        if (client == null) {
            return;
        }
        Message msg = Message.obtain(null, what);
        Bundle data = new Bundle();
        if (task != null) {
            long size = task.apk.length();
            data.putString(DownloadImp.KEY_PACKAGE, task.pkg);
            data.putString(DownloadImp.KEY_VERSION, task.ver);
            data.putInt(DownloadImp.KEY_STATE, task.state);
            data.putFloat(DownloadImp.KEY_PROGRESS, size == 0 ? 1f : (float) task.done / size);
            data.putLong(DownloadImp.KEY_APK_SIZE, size);
            data.putLong(DownloadImp.KEY_CURRENT_SIZE, task.done);
        }
        data.putString(DownloadImp.KEY_MESSAGE, message);
        msg.setData(data);
        try {
            client.send(msg);
        } catch (RemoteException e) {
            // the client is gone
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(handler).getBinder();
    }
}
