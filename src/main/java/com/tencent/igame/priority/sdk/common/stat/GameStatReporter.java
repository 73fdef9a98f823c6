/*
 * Starts one asynchronous report per call and returns at once; a null Context drops the report
 * silently. From Honeycomb on, reports go to the serial executor, so they are sent one at a time
 * in call order.
 */
package com.tencent.igame.priority.sdk.common.stat;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

/**
  *游戏打点上报类
 */
public class GameStatReporter
{
    public static void report(Context context, String uid, int utype, String token, String eventId, String eventValue)
    {
        if(context!=null)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                new GameStatReportTask(context, uid, utype, token, eventId, eventValue).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
            }
            else
            {
                new GameStatReportTask(context, uid, utype, token, eventId, eventValue).execute(new Void[0]);
            }
        }
    }
}
