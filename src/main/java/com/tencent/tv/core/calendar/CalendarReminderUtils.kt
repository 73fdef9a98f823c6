/*
 * Builds calendar intents for a time and title and launches them from an activity, reporting only
 * whether the launch call went through. Both methods set endTime to the given time plus 7,200,000
 * ms, so a time of 1000 gives 7,201,000.
 */
package com.tencent.tv.core.calendar

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.tencent.tv.core.log.TVLog

object CalendarReminderUtils {
    private const val TAG = "CalendarReminderUtils"

    fun addCalendarEvent(context: Activity, title: String, reminderTime: Long): Boolean {
        TVLog.d(TAG, "addCalendarEvent title is $title reminderTime is $reminderTime")
        // 创建Intent对象
        val intent = Intent(Intent.ACTION_INSERT)
        intent.data = Uri.parse("content://com.android.calendar/events")
        intent.putExtra("title", title)
        intent.putExtra("beginTime", reminderTime)
        intent.putExtra("endTime", reminderTime + 2 * 60 * 60 * 1000) // 结束时间为提醒时间后的2小时

        // runCatching wraps only runOnUiThread: off the UI thread, startActivity is posted and
        // runs later, so true means it was queued and a later exception is not caught here; on the
        // UI thread it runs at once, and a failure returns false.
        return runCatching {
            context.runOnUiThread {
                context.startActivity(intent)
            }
        }.map { true }
            .getOrDefault(false)
    }

    /**
     * Sends ACTION_VIEW on the calendar time URI at matchTime, which opens that moment in a
     * calendar app; the title and end time ride along as extras.
     */
    fun deleteCalendarEvent(context: Activity, title: String, matchTime: Long): Boolean {
        TVLog.d(TAG, "deleteCalendarEvent title is $title matchTime is $matchTime")
        // 创建查看日历的Intent
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("content://com.android.calendar/time")
        intent.putExtra("title", title)
        intent.putExtra("beginTime", matchTime)
        intent.putExtra("endTime", matchTime + 2 * 60 * 60 * 1000) // 结束时间为提醒时间后的2小时
        return runCatching {
            context.runOnUiThread {
                context.startActivity(intent)
            }
        }.map { true }
            .getOrDefault(false)
    }
}
