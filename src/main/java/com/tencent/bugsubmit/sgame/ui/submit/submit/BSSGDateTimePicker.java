/*
 * Shows a full-screen date picker, or a date-and-time picker, and returns the chosen moment as
 * formatted text. launch puts the mode and the starting value into the page intent. onViewCreated
 * normalises the starting value, parses it into the pickers, and shows the time picker only in
 * date-time mode. A tap on the root view confirms, returning the result with RESULT_OK and closing
 * the page.
 */
package com.tencent.bugsubmit.sgame.ui.submit.submit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.IBSSGOnPageResultCallback;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBasePage;
import com.tencent.bugsubmit.sgame.util.BSSGLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BSSGDateTimePicker extends BSSGBasePage {

    /**
     * Mode values stored under KEY_MODE. Any value other than MODE_DATE_TIME behaves as date-only.
     */
    public static int MODE_DATE = 0;
    public static int MODE_DATE_TIME = 1;

    public static String KEY_RESULT = "result";
    public static String KEY_MODE = "mode";
    public static String KEY_CURRENT_TIME = "current_time";

    public BSSGDateTimePicker(Context context) {
        super(context);
    }

    public static void launch(Context context,int mode,String currentTime, IBSSGOnPageResultCallback callback) {
        BSSGDateTimePicker picker = new BSSGDateTimePicker(context);
        picker.intent.putExtra(KEY_MODE, mode);
        picker.intent.putExtra(KEY_CURRENT_TIME, currentTime);
        BSSGCoreService.getFloatViewManager().openPageForResult(picker, callback);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean withAnimation() {
        return false;
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.bssg_panel_date_picker, this, false);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        clearPageBackground();
        DatePicker datePicker = findViewById(R.id.datePicker);
        TimePicker timePicker = findViewById(R.id.timePiker);

        // When no mode is given, the default is date and time.
        int mode = intent.getIntExtra(KEY_MODE, MODE_DATE_TIME);
        String currentTime = intent.getStringExtra(KEY_CURRENT_TIME);
        // The parse pattern needs a time part. In date mode a date-only value gets a midnight
        // time part; otherwise a null value or one without ":" is replaced by the current time.
        if (currentTime != null && mode == MODE_DATE && !currentTime.contains(":")) {
            currentTime = currentTime + " 00:00:00";
        } else if (currentTime == null || !currentTime.contains(":")) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            currentTime = dateFormat.format(calendar.getTime());
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // If parsing fails, the error is logged and the pickers keep their own defaults. The
            // same happens to a value that has ":" but does not match the pattern.
            Date date = dateFormat.parse(currentTime);
            if (date != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                // Calendar months count from 0, which is also what DatePicker.init expects, so no
                // shift is needed here.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                if (mode == MODE_DATE_TIME) {
                    datePicker.init(year, month, day, null);
                    timePicker.setIs24HourView(true);
                    timePicker.setCurrentHour(hour);
                    timePicker.setCurrentMinute(minute);
                } else {
                    datePicker.init(year, month, day, null);
                }
            }
        } catch (ParseException e) {
            BSSGLog.e(e);
        }

        // Date-only mode hides the time picker, and its values are never read.
        if (mode == MODE_DATE_TIME) {
            datePicker.setVisibility(View.VISIBLE);
            timePicker.setVisibility(View.VISIBLE);
        } else {
            datePicker.setVisibility(View.VISIBLE);
            timePicker.setVisibility(View.GONE);
        }


        // Any tap on the root view confirms. DatePicker months count from 0, so 1 is added for the
        // text. Seconds are always written as 00. A fixed locale keeps the digits ASCII whatever
        // the device locale is.
        findViewById(R.id.root).setOnClickListener(v -> {
            int yearRes = datePicker.getYear();
            int monthRes = datePicker.getMonth() + 1;
            int dayRes = datePicker.getDayOfMonth();
            Intent intent = new Intent();
            if (mode == MODE_DATE_TIME) {
                int hourRes = timePicker.getCurrentHour();
                int minuteRes = timePicker.getCurrentMinute();
                String result = String.format(Locale.CHINA,"%04d-%02d-%02d %02d:%02d:%02d", yearRes, monthRes, dayRes, hourRes, minuteRes, 0);
                intent.putExtra(KEY_RESULT, result);
            } else {
                String result = String.format(Locale.CHINA,"%04d-%02d-%02d", yearRes, monthRes, dayRes);
                intent.putExtra(KEY_RESULT, result);
            }

            setResult(Activity.RESULT_OK, intent);
            closePage();
        });
    }
}
