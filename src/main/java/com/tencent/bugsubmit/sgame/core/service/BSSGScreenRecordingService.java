/*
 * Foreground service that wraps a BSSGScreenRecorder created in onCreate and acts on the "op"
 * extra of each start intent: start recording, stop recording or take a screenshot. Listeners are
 * passed through public static fields, mVideoRecordListener for recording and mScreenShotListener
 * for screenshots, which callers must set before sending the matching intent. The foreground
 * notification uses a channel and id built from the process id.
 */
package com.tencent.bugsubmit.sgame.core.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.IBSSGCallback;
import com.tencent.bugsubmit.sgame.api.IBSSGVideoRecordListener;
import com.tencent.bugsubmit.sgame.core.BSSGScreenRecorder;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.io.File;

public class BSSGScreenRecordingService extends Service {

    public static final String KEY_OP = "op";

    public static final int OP_START_RECORD = 0;

    public static final int OP_STOP_RECORD = 1;

    public static final int OP_GET_SCREENSHOT = 2;

    public static IBSSGVideoRecordListener mVideoRecordListener;

    public static IBSSGCallback<File> mScreenShotListener;

    /**
     * Static and replaced on every onCreate, so each new service instance works with its own new
     * recorder.
     */
    private static BSSGScreenRecorder mRecorder;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mRecorder = new BSSGScreenRecorder(this);
        showNotification();
    }

    private void showNotification() {
        // The process id names the channel and serves as the notification id; for pid 12345 the
        // channel is "NOTIFICATION_CHANNEL_ID_12345" and the id is 12345, which is never zero.
        int pid = Process.myPid();
        String CHANNEL_ID = "NOTIFICATION_CHANNEL_ID_" + pid;
        String CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME_" + pid;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this, CHANNEL_ID).setContentTitle(BSSGUtil.getString(R.string.bssg_bugsubmit))
                    .setContentText(BSSGUtil.getString(R.string.bssg_record_service))
                    .setSmallIcon(R.drawable.bssg_notification)
                    .setPriority(Notification.PRIORITY_DEFAULT).build();
        } else {
            notification = new Notification.Builder(this).setContentTitle(BSSGUtil.getString(R.string.bssg_bugsubmit))
                    .setContentText(BSSGUtil.getString(R.string.bssg_record_service))
                    .setSmallIcon(R.drawable.bssg_notification)
                    .setPriority(Notification.PRIORITY_DEFAULT).build();
        }
        startForeground(pid, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // An intent without "op" defaults to OP_START_RECORD, so a bare start intent begins a
        // recording.
        int op = intent.getIntExtra(KEY_OP, OP_START_RECORD);
        switch (op) {
            case OP_START_RECORD:
                // The listener is read from the static field at start time, so it must be set
                // before this intent is sent.
                mRecorder.setVideoRecordListener(mVideoRecordListener);
                mRecorder.startRecord();
                break;
            case OP_STOP_RECORD:
                mRecorder.stopRecord();
                break;
            case OP_GET_SCREENSHOT:
                // The screenshot callback is likewise read from its static field when the command
                // arrives.
                mRecorder.getScreenShot(mScreenShotListener);
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
