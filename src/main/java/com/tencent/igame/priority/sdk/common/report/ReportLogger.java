/*
 * Collects log entries in memory as a JSON array and ships them to the server through
 * LogUploadTask. init stores a weak reference to the application context and empties the buffer,
 * and setUserInfo supplies the uid and user type attached to each upload. appendLog adds entries,
 * and flush sends the whole buffer and then replaces it. reportImmediately sends a one-entry array
 * without touching the buffer. send reads contextRef, so init must run before flush or
 * reportImmediately.
 */
package com.tencent.igame.priority.sdk.common.report;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;
import com.tencent.igame.priority.sdk.common.report.request.LogUploadTask;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportLogger {
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile ReportLogger instance = null;
    private WeakReference<Context> contextRef;
    private String uid;
    private int userType;
    private JSONArray logBuffer = new JSONArray();

    private ReportLogger() {
    }

    public static ReportLogger getInstance() {
        if (instance == null) {
            synchronized (ReportLogger.class) {
                if (instance == null) {
                    instance = new ReportLogger();
                }
            }
        }
        return instance;
    }

    private void send(boolean clearAfterUpload, JSONArray logArray) {
        Context context = contextRef.get();
        // If the context has been collected, nothing is sent: the buffer is dropped and the
        // singleton is reset, so the next getInstance builds a fresh logger that needs init again.
        if (context == null) {
            clearBuffer();
            instance = null;
        } else if (logArray != null && logArray.length() != 0) {
            // On API 11 and later, uploads are queued on the serial executor, so they run one
            // after another in the order they were submitted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new LogUploadTask(context, uid, userType, logArray, clearAfterUpload).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
            } else {
                new LogUploadTask(context, uid, userType, logArray, clearAfterUpload).execute();
            }
        }
    }

    public void clearBuffer() {
        logBuffer = new JSONArray();
    }

    public synchronized void appendLog(int logLevel, String message) {
        try {
            JSONObject logObj = new JSONObject();
            logObj.put("lev", logLevel);
            logObj.put("time", System.currentTimeMillis());
            logObj.put("msg", message);
            logBuffer.put(logObj);
        } catch (JSONException exp) {
            PrivilegeLog.logException(exp);
        }
    }

    public void init(Context applicationContext) {
        if (null != applicationContext) {
            contextRef = new WeakReference(applicationContext.getApplicationContext());
        }
        logBuffer = new JSONArray();
    }

    public void setUserInfo(String uid, int userType) {
        this.uid = uid;
        this.userType = userType;
    }

    public synchronized void flush() {
        // The task keeps the old array, and replacing the field afterwards sends later appends
        // into a new array. Both methods are synchronized, so no entry can land between sending
        // and clearing.
        send(true, logBuffer);
        clearBuffer();
    }

    public void reportImmediately(int logLevel, String messageString) {
        JSONArray msgInfo = new JSONArray();

        try {
            JSONObject logObj = new JSONObject();
            logObj.put("lev", logLevel);
            logObj.put("time", System.currentTimeMillis());
            logObj.put("msg", messageString);
            msgInfo.put(logObj);
        } catch (JSONException exp) {
            PrivilegeLog.logException(exp);
        }

        // If building the entry threw, msgInfo is still empty and send's length check skips the
        // upload.
        send(false, msgInfo);

    }
}
