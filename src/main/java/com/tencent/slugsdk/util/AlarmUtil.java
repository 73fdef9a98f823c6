/*
 * Schedules one exact alarm that fires operation at triggerAtMillis on the since-boot elapsed
 * clock and wakes the device, so callers pass that clock's time, not wall-clock time.
 */
package com.tencent.slugsdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

public class AlarmUtil {

    /**
     * 增加定时器
     */
    public static void addAlarm(Context context, long triggerAtMillis, PendingIntent operation) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, operation);
    }
}
