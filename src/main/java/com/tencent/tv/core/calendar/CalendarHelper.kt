/*
 * Routes calendar and notification requests from Unity by a type string and answers each with a
 * numeric status code instead of throwing. calendarEvent needs UnityPlayer's current activity
 * before it calls a private handler. The add and delete handlers parse a JSON params string, pass
 * a permission gate, read matchTime and title, and delegate to CalendarReminderUtils. Codes used
 * are 0 success, 1 failure, 4 unknown type, 5 bad params, 6 no activity, and 7 permission missing
 * or notifications off.
 */
package com.tencent.tv.core.calendar

import android.app.Activity
import android.content.Context
import com.tencent.common.log.tga.TLog
import com.tencent.tv.core.log.TVLog
import com.tencent.tv.core.utils.PermissionHelper
import com.unity3d.player.UnityPlayer
import org.json.JSONObject

object CalendarHelper {
    private const val TAG = "CalendarHelper"

    const val TYPE_CHECK_NOTIFICATION_PERMISSION = "checkNotificationPermission"
    const val TYPE_OPEN_NOTIFICATION_SETTING = "openNotificationSetting"

    const val TYPE_ADD = "AddCalendar"
    const val TYPE_DEL = "DelCalendar"


    const val TYPE_CHECK_CALENDAR_PERMISSION = "checkCalendarPermission"
    const val TYPE_OPEN_CALENDAR_PERMISSION_SETTING = "openCalendarPermissionSetting"

    private const val ARG_TIME = "matchTime"
    private const val ARG_TITLE = "title"

    /**
     * Returns 6 before logging or dispatch when no activity is current, and 4 for a null or
     * unmatched type, so callers can tell these apart from handler codes.
     */
    fun calendarEvent(type: String?, params: String?): Long {
        val activity = UnityPlayer.currentActivity ?: return 6
        TLog.d(TAG, "calendarEvent type::${type}   params::${params}")
        return when (type) {
            TYPE_CHECK_NOTIFICATION_PERMISSION -> {
                checkNotificationPermission(activity)
            }

            TYPE_OPEN_NOTIFICATION_SETTING -> {
                openNotificationSetting(activity)
            }

            TYPE_ADD -> {
                addCalendar(activity, params)
            }

            TYPE_CHECK_CALENDAR_PERMISSION -> {
                checkCalendarPermission()
            }

            TYPE_OPEN_CALENDAR_PERMISSION_SETTING -> {
                openPermissionPage(activity)
            }

            TYPE_DEL -> {
                delCalendar(activity, params)
            }

            else -> 4
        }
    }


    private fun checkNotificationPermission(context: Context): Long {
        return if (PermissionHelper.areNotificationsEnabled(context)) {
            0L
        } else
            7L
    }

    private fun openNotificationSetting(context: Context): Long {

        PermissionHelper.openNotificationSetting(context)
        return 0L
    }

    private fun addCalendar(context: Activity, params: String?): Long {
        if (params.isNullOrEmpty()) {
            return 5L
        }
        // Malformed JSON yields null here instead of an exception, so it returns the same 5 as
        // empty params.
        val jsonObj = runCatching { JSONObject(params) }.getOrNull()
        if (jsonObj == null) {
            return 5L
        }

        // 判断权限
        val permissionStatus = checkCalendarPermission()
        // Params are validated before this check, so bad JSON returns 5 even without permission,
        // while a missing matchTime with permission denied returns 7.
        if (permissionStatus != 0L) {
            return 7L
        }

        // optString returns an empty string for a missing key and the text form of a number, so
        // {"matchTime":1000} and {"matchTime":"1000"} both parse to 1000, and an absent or
        // non-numeric value returns 5; a missing title becomes an empty string.
        val time = jsonObj.optString(ARG_TIME).toLongOrNull() ?: return 5L
        val title = jsonObj.optString(ARG_TITLE)

        // An exception thrown by the utility is logged and treated as false, so it surfaces as
        // code 1.
        val succ = runCatching {
            CalendarReminderUtils.addCalendarEvent(context, title, time)
        }.onFailure {
            TVLog.e(TAG, "addCalendar exception", it)
        }.getOrElse { false }

        // 如果成功则返回0，如果失败返回1，如果权限不足返回7，如果参数错误返回5
        if (!succ) {
            return 1L
        }
        return 0L
    }

    /**
     * Uses the same validation order and codes as addCalendar and differs only in the utility it
     * calls.
     */
    private fun delCalendar(context: Activity, params: String?): Long {
        if (params.isNullOrEmpty()) return 5L
        val jsonObj = runCatching { JSONObject(params) }.getOrNull()
        if (jsonObj == null) {
            return 5L
        }

        // 判断权限
        val permissionStatus = checkCalendarPermission()
        if (permissionStatus != 0L) {
            return 7L
        }

        val time = jsonObj.optString(ARG_TIME).toLongOrNull() ?: return 5L
        val title = jsonObj.optString(ARG_TITLE)

        val succ = runCatching {
            CalendarReminderUtils.deleteCalendarEvent(context, title, time)
        }.onFailure {
            TVLog.e(TAG, "delCalendar exception", it)
        }.getOrElse { false }

        // 如果成功则返回0，如果失败返回1，如果权限不足返回7，如果参数错误返回5
        if (!succ) {
            return 1L
        }
        return 0L
    }

    /**
     * 始终视为已有日历权限
     * @return 0
     */
    private fun checkCalendarPermission(): Long {
        return 0
    }

    private fun openPermissionPage(context: Context): Long {
        return 0L
    }
}
