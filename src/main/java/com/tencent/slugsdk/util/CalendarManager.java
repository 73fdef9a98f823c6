/*
 * Adds a reminder event to the device calendar through the CalendarContract provider. The shared
 * instance holds one pending event, set by init. addEvent looks up a calendar, creating its own
 * calendar account when the provider returns none. It then inserts the event and one alert
 * reminder per entry of reminderBefore. init has to run before addEvent, since addEvent reads only
 * the fields init sets; callbackId is only stored and returned for the caller.
 */
package com.tencent.slugsdk.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarManager {
    public static final String TAG = "CalendarProviderUtil";
    // 日程提供者的URI
    private Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
    // 日程事件的Uri
    private Uri eventUri = CalendarContract.Events.CONTENT_URI;
    // 提醒的Uri
    private Uri reminderUri = CalendarContract.Reminders.CONTENT_URI;

    // 账户名
    private String CALENDARS_NAME = "tga";
    /**
     * Account name, type and owner written into the calendar row that addCalendar creates; name
     * and type are also sent as query parameters on its sync-adapter insert URI.
     */
    private String CALENDARS_ACCOUNT_NAME = "calendar@account.example";
    private String CALENDARS_ACCOUNT_TYPE = "com.android.tga";
    private String CALENDARS_DISPLAY_NAME = "tga账户";

    public CalendarManager() {
    }

    private static class CalendarHolder {
        private static CalendarManager INSTANCE = new CalendarManager();
    }

    public static CalendarManager getInstance() {
        return CalendarHolder.INSTANCE;
    }

    private String callbackId;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    private String title;  // 提醒的标题
    private String detail; // 提醒的详情
    private long startTime; // 提醒开始的时间
    private long endTime; // 提醒的结束时间
    /**
     * One reminder row is made per element, so an empty array adds none. A null array makes the
     * reminder loop throw after the event row already exists, and addEvent then reports false.
     */
    private int[] reminderBefore; // 提前多少分钟

    /**
     * Replaces all event fields together; startTime and endTime are epoch milliseconds, written
     * unchanged to DTSTART and DTEND.
     */
    public void init(String title, String detail, long startTime, long endTime, int[] reminderBefore) {
        this.title = title;
        this.detail = detail;
        this.startTime = startTime;
        this.endTime = endTime;
        this.reminderBefore = reminderBefore;
    }

    /**
     * Queries every calendar with no selection and takes the _ID of the first row. That row may
     * belong to any account on the device, not only the one addCalendar creates. The cursor is
     * closed on both paths.
     */
    private int isHaveCalender(Context context) {
        // 检查是否已经添加了日程账户，有则返回id，无则返回-1
        Cursor cursor = context.getContentResolver().query(calendarUri, null, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            return -1;
        }
        int calanderId = -1;
        try {
            cursor.moveToFirst();
            calanderId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
        } finally {
            cursor.close();
        }
        return calanderId;
    }

    /**
     * The provider accepts Calendars inserts only from a caller marked CALLER_IS_SYNCADAPTER that
     * also gives the account name and type, hence the extra query parameters. Returns the new row
     * ID, or -1 when insert returns null; addEvent ignores this value and queries again.
     */
    private long addCalendar(Context context) {
        // 添加Account账户
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // The built URI replaces the calendarUri field, so later isHaveCalender queries on this
        // instance go through it too.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * Returns false when no calendar exists even after addCalendar, when the event insert returns
     * null, or on any exception. A failed reminder insert sets success to false, but the remaining
     * reminders are still tried and the event row is kept. The Activity is used only as a Context.
     */
    public boolean addEvent(Activity activity) {
        boolean success = true;
        try {
            int calId = isHaveCalender(activity);
            if (calId < 0) {
                addCalendar(activity);
                calId = isHaveCalender(activity);
            }
            if (calId < 0) {
                return false;
            }
            // Each setTimeInMillis followed by getTime().getTime() returns the value put in, so
            // start and end equal startTime and endTime.
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(startTime);//设置开始时间
            long start = mCalendar.getTime().getTime();
            mCalendar.setTimeInMillis(endTime);  //设置终止时间
            long end = mCalendar.getTime().getTime();
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, detail);
            event.put(CalendarContract.Events.CALENDAR_ID, calId); //插入账户的id
            event.put(CalendarContract.Events.DTSTART, start);
            event.put(CalendarContract.Events.DTEND, end);
            event.put(CalendarContract.Events.HAS_ALARM, 1); // 设置有闹钟提醒
            // The provider rejects event inserts without EVENT_TIMEZONE. The instants still come
            // from DTSTART and DTEND, and this fixed zone ID is stored alongside them.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");  //这个是时区，必须有，
            Uri newEvent = activity.getContentResolver().insert(eventUri, event); //添加事件
            if (newEvent == null) {  //添加日历事件失败,直接返回
                return false;  //目前就直接返回
            }
            // Example: reminderBefore {10, 60} adds two alert reminders, 10 and 60 minutes before
            // DTSTART, both pointing at the event ID parsed from newEvent.
            for (int time : reminderBefore) {
                long id = ContentUris.parseId(newEvent);
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Reminders.EVENT_ID, id);
                //设置事件提前提醒的时间
                values.put(CalendarContract.Reminders.MINUTES, time);
                //设置事件提醒方式为通知警报
                values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                Uri uri = activity.getContentResolver().insert(reminderUri, values);
                if (uri == null) {  //添加闹钟提醒失败
                    success = false;
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e.getMessage());
            success = false;
        }
        return success;
    }
}
