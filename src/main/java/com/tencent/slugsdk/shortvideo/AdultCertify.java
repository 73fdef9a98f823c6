/*
 * Asks a server whether the user may watch short videos and, when access is time-limited,
 * schedules an alarm that tells the caller to exit the video once the allowed window ends.
 * checkAdultCer runs the query on a new thread, reports through OnCheckAdult.onResult, and stores
 * the two screen picture fields from the response for the getters. destroy cancels the pending
 * alarm and unregisters its receiver. Alarm setup and destroy both lock on this instance and check
 * the destroyed flag, so a response arriving after destroy sets no alarm.
 */
package com.tencent.slugsdk.shortvideo;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.tencent.slugsdk.util.AlarmUtil;
import com.tencent.slugsdk.util.SlugLog;

import org.json.JSONObject;

public class AdultCertify {
    private String TAG = "AdultCertify";
    private PendingIntent pendingIntent;
    private String ALARM_ACTION_ADULT = "com.tencent.slugsdk.alarm.adult";
    /**
     * Receives the alarm broadcast and calls onVideoExit on the most recently stored callback.
     */
    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SlugLog.i(TAG, "alarmReceiver " + intent.getAction());
            if (null != onCheckAdult)
                onCheckAdult.onVideoExit();
        }
    };
    //定时器广播接收器是否已注册
    private volatile boolean receiverRegistered;
    //destroy 是否已调用
    private volatile boolean destroyed;
    private Context context;
    private OnCheckAdult onCheckAdult;

    interface OnCheckAdult{
        void onResult(boolean allow);
        void onVideoExit();
    }

    private String horizontalScreenPic;
    private String portraitScreenPic;

    /**
     * Returns at once when the callback is null. Each call replaces the stored context and
     * callback and clears destroyed, so a destroy from an earlier call no longer blocks alarm
     * setup.
     */
    public void checkAdultCer(final Context context, final OnCheckAdult onCheckAdult) {
        if (onCheckAdult == null) return;

        this.context = context;
        this.onCheckAdult = onCheckAdult;
        destroyed = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                //网络请求授权
                ShortVideoRequest.requestQueryCertification(new ShortVideoRequest.RequestCallback() {
                    @Override
                    public void successCallback(JSONObject json) {
                        SlugLog.i(TAG, "requestQueryCertification successCallback json:" + json);
                        horizontalScreenPic = json.optString("horizontal_screen_pic");
                        portraitScreenPic = json.optString("portrait_screen_pic");

                        String adultType = json.optString("adult_type");
                        // allow equal to "0" denies whatever adult_type is; adult_type "2" allows
                        // with no time limit. Any other response must carry now_time,
                        // allow_start_time and allow_end_time.
                        if ("0".equals(json.optString("allow"))) {
                            SlugLog.i(TAG, "requestQueryCertification not allow");
                            onCheckAdult.onResult(false);
                            return;
                        } else if ("2".equals(adultType)) {
                            SlugLog.i(TAG, "requestQueryCertification allow");
                            onCheckAdult.onResult(true);
                            return;
                        } else {
                            // 解析返回的json
                            long nowTime = Long.parseLong(json.optString("now_time"));
                            long allowStartTime = Long.parseLong(json.optString("allow_start_time"));
                            long allowEndTime = Long.parseLong(json.optString("allow_end_time"));
                            // The window includes both ends; for example, with start 100, end 200
                            // and now 200, access still passes.
                            if (nowTime > allowEndTime || nowTime < allowStartTime) {
                                SlugLog.i(TAG, "requestQueryCertification time error");
                                onCheckAdult.onResult(false);
                            } else {
                                // Checking destroyed under the lock keeps this from interleaving
                                // with destroy: if destroy ran first, nothing is registered;
                                // otherwise destroy waits and then cancels what was set up here.
                                synchronized (AdultCertify.this) {
                                    if (!destroyed) {
                                        //设置定时器
                                        IntentFilter alarmIntentFilter = new IntentFilter();
                                        alarmIntentFilter.addAction(ALARM_ACTION_ADULT);
                                        // From API 33 (TIRAMISU), a runtime receiver must declare
                                        // whether it is exported, and RECEIVER_NOT_EXPORTED keeps
                                        // it to this app.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                            context.registerReceiver(alarmReceiver, alarmIntentFilter, Context.RECEIVER_NOT_EXPORTED);
                                        } else {
                                            context.registerReceiver(alarmReceiver, alarmIntentFilter);
                                        }
                                        receiverRegistered = true;
                                        final Intent alarmIntent = new Intent();
                                        alarmIntent.setAction(ALARM_ACTION_ADULT);
                                        // setPackage limits the broadcast to this app, and
                                        // FLAG_IMMUTABLE gives the PendingIntent the explicit
                                        // mutability that Android 12 and later require.
                                        alarmIntent.setPackage(context.getPackageName());
                                        pendingIntent = PendingIntent.getBroadcast(context, 0,
                                                alarmIntent, PendingIntent.FLAG_IMMUTABLE);
                                        // Fires at elapsed realtime plus the remaining window
                                        // times 1000, treating the server times as seconds. For
                                        // example, end 5000 and now 4400 give 600, so it fires
                                        // 600000 ms from now.
                                        AlarmUtil.addAlarm(context, android.os.SystemClock.elapsedRealtime() + (allowEndTime - nowTime) * 1000, pendingIntent);
                                    }
                                }
                                // Sent even when destroyed kept the alarm from being set.
                                onCheckAdult.onResult(true);
                            }
                        }
                    }

                    @Override
                    public void failedCallback(String errorInfo) {
                        SlugLog.i(TAG, "requestQueryCertification failedCallback");
                        onCheckAdult.onResult(false);
                    }
                });
            }
        }).start();
    }

    /**
     * Sets destroyed first so a later response skips alarm setup. Then it cancels any pending
     * alarm and unregisters the receiver only if it is registered, clearing the flag so a second
     * destroy does not unregister again.
     */
    public void destroy() {
        synchronized (this) {
            destroyed = true;
            if (pendingIntent != null) {
                pendingIntent.cancel();
            }
            if (context != null && receiverRegistered) {
                context.unregisterReceiver(alarmReceiver);
                receiverRegistered = false;
            }
        }
    }

    public String getHorizontalScreenPic() {
        return horizontalScreenPic;
    }

    public String getPortraitScreenPic() {
        return portraitScreenPic;
    }
}
