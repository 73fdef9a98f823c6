/*
 * Sets up each app process. SgameOodle is initialized as soon as a base context is attached, and
 * onCreate then gives each process its own WebView data directory on Android 9 and later. The
 * directory suffix is the package name followed by the process name, which is found by matching
 * this process's pid in the running-process list. Failures in that lookup or in setting the suffix
 * are only logged and do not stop startup.
 */
package com.tencent.tmgp.Common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.tencent.sgame.oodle.SgameOodle;

public class SGameApplicaton extends MultiDexApplication
{
    final static String TAG = "SGameApplicaton";

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);

        if(null != base)
        {
            SgameOodle.Init(base);
        }

    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        try
        {
            String packageName = getPackageName();
            // Android 9 and later refuse to share one WebView data directory across processes, so
            // each process needs a distinct suffix.
            String processName = getCurProcessName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                // With package "a.b" and process "a.b:web", the suffix is "a.ba.b:web"; if the
                // process name is not found, it is "a.bnull".
                String processFullName = packageName + processName;
                Log.d(TAG, "processFullName---->:" + processFullName);
                WebView.setDataDirectorySuffix(processFullName);
                com.tencent.smtt.sdk.WebView.setDataDirectorySuffix(processFullName);
            }
        }
        catch (Exception ex)
        {
            Log.w(TAG, "WebView.setDataDirectorySuffix Exception!");
        }
    }

    /**
     * Returns the name of the running process whose pid matches this one. With no match, or with
     * any exception such as a null process list, it logs where needed and returns null.
     */
    private String getCurProcessName()
    {
        String procName = null;
        try
        {
            int pid = android.os.Process.myPid();
            ActivityManager manager =  (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses())
            {
                if (processInfo.pid == pid)
                {
                    procName = processInfo.processName;
                    return procName;
                }
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, Log.getStackTraceString(e));
        }
        return procName;
    }
}
