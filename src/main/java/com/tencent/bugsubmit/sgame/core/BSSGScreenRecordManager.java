/*
 * Sends start, stop and screenshot commands to the screen recording service as intents with an op
 * extra, using the running core service as the context. Listeners are kept here and copied into
 * the recording service's static fields just before a start or screenshot command, so the setters
 * must be called first.
 */
package com.tencent.bugsubmit.sgame.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tencent.bugsubmit.sgame.api.IBSSGCallback;
import com.tencent.bugsubmit.sgame.api.IBSSGVideoRecordListener;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.core.service.BSSGScreenRecordingService;

import java.io.File;

/**
 * {@link BSSGScreenRecordingService}管理器
 */
public class BSSGScreenRecordManager {

    private IBSSGVideoRecordListener mVideoRecordListener;

    private IBSSGCallback<File> mScreenshotListener;

    public void setRecordStatusListener(IBSSGVideoRecordListener listener) {
        mVideoRecordListener = listener;
    }

    public void setScreenShotListener(IBSSGCallback<File> listener) {
        mScreenshotListener = listener;
    }

    /**
     * Nothing is sent while the core service instance is null. On API 26 and up the service is
     * started with startForegroundService, which requires it to enter the foreground promptly;
     * older versions use startService.
     */
    public void startRecord() {
        Context context = BSSGCoreService.bssgCoreService;
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BSSGScreenRecordingService.class);
        intent.putExtra("op", BSSGScreenRecordingService.OP_START_RECORD);
        BSSGScreenRecordingService.mVideoRecordListener = mVideoRecordListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Sends only the op; the listener handed over by the last startRecord stays on the service.
     */
    public void stopRecord() {
        Context context = BSSGCoreService.bssgCoreService;
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BSSGScreenRecordingService.class);
        intent.putExtra("op", BSSGScreenRecordingService.OP_STOP_RECORD);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Copies the screenshot listener before sending, so the service reports to the listener that
     * is current at this call.
     */
    public void getScreenShot() {
        Context context = BSSGCoreService.bssgCoreService;
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BSSGScreenRecordingService.class);
        intent.putExtra("op", BSSGScreenRecordingService.OP_GET_SCREENSHOT);
        BSSGScreenRecordingService.mScreenShotListener = mScreenshotListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

}
