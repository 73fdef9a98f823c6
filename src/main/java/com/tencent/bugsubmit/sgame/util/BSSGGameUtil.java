/*
 * Helpers that act on the game process: they reach the game's current activity through the Unity
 * player's static field, then use it for foreground checks, screen height, starting an activity
 * for a result and asking for runtime permissions. The last two run on that activity's UI thread
 * and go through a fresh BSSGDelegateFragment, after removing any old one, so each result reaches
 * the callback passed in for that call. checkPermissionsAndDo filters out permissions already held
 * and reports a single granted or denied answer to an AIDL callback.
 */
package com.tencent.bugsubmit.sgame.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.bugsubmit.sgame.IBSSGOnActivityResultAidlCallback;
import com.tencent.bugsubmit.sgame.IBSSGOnPermissionRequestAidlCallback;
import com.tencent.bugsubmit.sgame.api.IBSSGOnRequestPermissionsResultCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BSSGGameUtil {

    /**
     * 检测当前应用是否在前台
     */
    public static boolean isAppInForeground() {
        // Without a game activity there is no application to query, so the answer is false.
        Activity activity = getCurrentGameActivity();
        if (activity == null) {
            return false;
        }
        Application app = activity.getApplication();
        String packageName = app.getPackageName();

        // Taken from the game's application, so process and package names below are compared
        // against the game's own package.
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null && appProcesses.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The first process at foreground importance decides the result; the usage-stats
                // path below runs only when no such process is listed.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    /* 获取当前界面运行APP的包名 */
                    return appProcess.processName.equals(packageName);
                }
            }
        }

        // This fallback needs API 22 or higher and a settings screen for usage access; without
        // that screen it returns false at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            PackageManager packageManager = app.getPackageManager();
            Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
            if (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
                return false;
            }
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(app.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
                // Without usage access, this opens the
                // settings screen as a side effect. The check is then repeated at once, so the
                // call still returns false before the user can act.
                if (appOpsManager.checkOpNoThrow("android:get_usage_stats", appInfo.uid, appInfo.packageName) != AppOpsManager.MODE_ALLOWED) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    app.startActivity(intent);
                }
                if (appOpsManager.checkOpNoThrow("android:get_usage_stats", appInfo.uid, appInfo.packageName) != AppOpsManager.MODE_ALLOWED) {
                    // 没有打开相关权限
                    return false;
                }
                UsageStatsManager usageStatsManager = (UsageStatsManager) app.getSystemService("usagestats");
                List usageStatsList = null;
                // If the usage stats service is unavailable the list stays null and false is
                // returned.
                if (usageStatsManager != null) {
                    long now = System.currentTimeMillis();
                    // Looks back seven days: 7 * 86400000 is 604,800,000 ms, which still fits in
                    // an int.
                    usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, now - 7 * 86400000, now);
                }
                if ((usageStatsList == null) || (usageStatsList.isEmpty())) {
                    return false;
                }
                UsageStats latestUsageStats = null;
                Iterator iterator = usageStatsList.iterator();
                while (iterator.hasNext()) {
                    UsageStats usageStats = (UsageStats) iterator.next();
                    // Keeps the entry with the latest last-used time; on equal times the earlier
                    // entry in the list stays.
                    if ((latestUsageStats == null) || (usageStats.getLastTimeUsed() > latestUsageStats.getLastTimeUsed())) {
                        latestUsageStats = usageStats;
                    }
                }
                if (latestUsageStats != null) {
                    // True only when the most recently used app is the game's own package.
                    return latestUsageStats.getPackageName().equals(packageName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * 获取当前游戏的上下文
     */
    public static Activity getCurrentGameActivity() {
        Activity currentActivity = null;
        try {
            Class<?> playerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Field currentActivityField = playerClass.getDeclaredField("currentActivity");
            // The field is static, so the argument to get is ignored; any failure, such as the
            // Unity class being absent, is logged and gives null.
            currentActivity = (Activity) currentActivityField.get(playerClass);
        } catch (Exception e) {
            BSSGLog.e(e);
        }

        return currentActivity;
    }

    public static String getCurrentActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return null;
        // Only the top task is requested, and null is returned at the first missing piece: no
        // service, no task or no top activity.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) return null;
        ComponentName topActivity = tasks.get(0).topActivity;
        if (topActivity == null) return null;
        return topActivity.getClassName();
    }

    /**
     * 获取导航栏高度
     */
    public static int getNavigationBarHeight() {
        return BSSGNavigationBarUtil.getNavigationBarHeight();
    }

    /**
     * 当前虚拟导航按钮所在位置是否在底部
     */
    public static boolean isNavigationAtBottom() {
        return BSSGNavigationBarUtil.isNavigationAtBottom();
    }

    /**
     * 获取屏幕可展示高度
     */
    public static int getScreenHeight() {
        Activity current = getCurrentGameActivity();
        if (current == null) {
            // With no game activity, the height of the display from system resources is used
            // instead.
            return Resources.getSystem().getDisplayMetrics().heightPixels;
        }

        int[] contentLocation = new int[2];
        current.getWindow().getDecorView().getLocationOnScreen(contentLocation);

        WindowManager wm = current.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // Below API 17 it adds twice the decor view's top offset. From API 17 the real display
        // size is used: the whole screen with its system bars, so a decor view below a status bar
        // adds nothing to it.
        int height = dm.heightPixels + 2 * contentLocation[1];
        // For example, below API 17 a metrics height of 1920 with the decor view at screen y 0
        // gives 1920; from API 17 a real display of 2160 pixels gives 2160.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point size = new Point();
            wm.getDefaultDisplay().getRealSize(size);
            height = size.y;
        }
        return height;
    }

    /**
     * 调起当前应用 Activity 回调
     */
    public static void startActivityForResult(Intent intent, final IBSSGOnActivityResultAidlCallback callback) {
        // If the Unity activity cannot be found the call is dropped and the callback never runs.
        final Activity currentActivity = getCurrentGameActivity();
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Below API 24 the runnable does nothing, so no activity starts and the
                    // callback is never called.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        BSSGDelegateFragment.checkAndRemove(currentActivity);
                        BSSGDelegateFragment delegate = new BSSGDelegateFragment();
                        FragmentManager fragmentManager = currentActivity.getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(delegate, BSSGDelegateFragment.TAG);
                        fragmentTransaction.commitAllowingStateLoss();
                        // Runs the add now, so the fragment is attached before it starts the
                        // activity; a fragment that is not attached cannot start one.
                        fragmentManager.executePendingTransactions();
                        // Stored before the start so the result, which arrives later through the
                        // fragment, finds the callback.
                        delegate.setOnActivityResultCallback(callback);
                        delegate.startActivityForResult(intent, BSSGDelegateFragment.REQUEST_CODE);
                    }
                }
            });
        }
    }

    /**
     * 请求权限回调接口
     */
    public static void requestPermission(final String[] permissions, final IBSSGOnRequestPermissionsResultCallback callback) {
        final Activity currentActivity = getCurrentGameActivity();
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike the method above there is no API check here; its caller in this class
                    // only reaches it from API 23.
                    BSSGDelegateFragment.checkAndRemove(currentActivity);
                    BSSGDelegateFragment delegate = new BSSGDelegateFragment();
                    FragmentManager fragmentManager = currentActivity.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(delegate, BSSGDelegateFragment.TAG);
                    fragmentTransaction.commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                    delegate.setOnRequestPermissionsResultCallback(callback);
                    delegate.requestPermissions(permissions, BSSGDelegateFragment.REQUEST_PERMISSION_CODE);
                }
            });
        }
    }

    /**
     * 检查权限是否开启，没有开启则尝试调起系统的权限接口
     */
    public static void checkPermissionsAndDo(final String[] permissions, final IBSSGOnPermissionRequestAidlCallback callback) {
        // android api < 23 不需要检测权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only permissions not yet held are collected, so the dialog asks just for those;
            // asking for camera and microphone with camera already held requests only the
            // microphone.
            final ArrayList<String> list = new ArrayList<>();
            for (String permission : permissions) {
                if (!BSSGUtil.checkHasPermission(permission)) {
                    list.add(permission);
                }
            }

            if (list.size() > 0) {
                requestPermission(list.toArray(new String[0]), new IBSSGOnRequestPermissionsResultCallback() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        if (requestCode == BSSGDelegateFragment.REQUEST_PERMISSION_CODE) {
                            // Any single denial fails the whole request. An empty grantResults
                            // means the request was cancelled and counts as denied.
                            boolean hasPermission = grantResults != null && grantResults.length > 0;
                            //result 任意一个拒绝，则失败
                            for (int result : grantResults) {
                                // For results {GRANTED, DENIED} the loop stops at the second entry
                                // and onDenied is called.
                                if (PackageManager.PERMISSION_DENIED == result) {
                                    hasPermission = false;
                                    break;
                                }
                            }
                            try {
                                // A null callback still lets the request run; only the report is
                                // skipped.
                                if (callback == null) return;
                                if (hasPermission) {
                                    callback.onGranted();
                                } else {
                                    callback.onDenied();
                                }
                            } catch (RemoteException e) {
                                BSSGLog.e(e);
                            }
                        }
                    }
                });
            } else {
                // Nothing is missing, so granted is reported at once without showing a dialog.
                if (callback == null) return;
                try {
                    callback.onGranted();
                } catch (RemoteException e) {
                    BSSGLog.e(e);
                }
            }
        } else {
            if (callback == null) return;
            try {
                callback.onGranted();
            } catch (RemoteException e) {
                BSSGLog.e(e);
            }
        }
    }
}
