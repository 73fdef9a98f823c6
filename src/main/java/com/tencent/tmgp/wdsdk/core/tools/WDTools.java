/*
 * Helpers for reading manifest meta-data, testing strings and returning to the game's main
 * activity, plus native callbacks through which results reach native code. The readFromAppLN
 * overloads and readFromACT return the given default whenever the value cannot be read.
 * goBackToMainActivity uses the String overload to look up an optional custom activity class
 * before it falls back to the launcher intent.
 */
package com.tencent.tmgp.wdsdk.core.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;

public class WDTools {

    /**
     * Reads a String from the application's meta-data; the default comes back if the package
     * manager is null, the package is not found, there is no meta-data, or the key is missing.
     */
    public static String readFromAppLN(Context mContext, String field, String defaultValue) {
        PackageManager packageManager = mContext.getPackageManager();
        if (packageManager != null) {
            try {
                PackageItemInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    defaultValue = applicationInfo.metaData.getString(field, defaultValue);
                }
            } catch (PackageManager.NameNotFoundException e) {
                WDLog.d(e.getMessage());
            } catch (ClassCastException e) {
                WDLog.d(e.getMessage());
            }
        }
        return defaultValue;
    }

    /**
     * Same lookup for a boolean; Bundle.getBoolean returns the default when the key is absent.
     */
    public static boolean readFromAppLN(Context mContext, String field, boolean defaultValue) {
        PackageManager packageManager = mContext.getPackageManager();
        if (packageManager != null) {
            try {
                PackageItemInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    defaultValue = applicationInfo.metaData.getBoolean(field, defaultValue);
                }
            } catch (PackageManager.NameNotFoundException e) {
                WDLog.d(e.getMessage());
            } catch (ClassCastException e) {
                WDLog.d(e.getMessage());
            }
        }
        return defaultValue;
    }

    /**
     * This int overload also accepts a null context and catches any exception, returning the
     * default in each of those cases.
     */
    public static int readFromAppLN(Context mContext, String field, int defaultValue) {
        if (mContext != null) {
            PackageManager packageManager = mContext.getPackageManager();
            if (packageManager != null) {
                try {
                    PackageItemInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo.metaData != null) {
                        defaultValue = applicationInfo.metaData.getInt(field, defaultValue);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    WDLog.d(e.getMessage());
                } catch (Exception e) {
                    WDLog.d(e.getMessage());
                }
            }
        }
        return defaultValue;
    }

    /**
     * Reads meta-data declared on the activity's own manifest entry rather than the application's;
     * any context that is not an Activity gets the default.
     */
    public static String readFromACT(Context mContext, String field, String defaultValue) {
        PackageManager packageManager = mContext.getPackageManager();
        if (mContext instanceof Activity) {
            ComponentName componentName = ((Activity) mContext).getComponentName();
            try {
                PackageItemInfo activityInfo = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
                if (activityInfo.metaData != null) {
                    defaultValue = activityInfo.metaData.getString(field, defaultValue);
                }
            } catch (PackageManager.NameNotFoundException e) {
                WDLog.d(e.getMessage());
            }
        }
        return defaultValue;
    }

    /**
     * Null and the empty string both count as empty; a string of only whitespace does not.
     */
    public static boolean isNonEmpty(String str) {
        return str != null && !str.isEmpty();
    }

    public static boolean isEmpty(String str) {
        return !isNonEmpty(str);
    }

    public static void goBackToMainActivity(Activity activity, Intent extraData) {
        // An empty result, from a missing or empty DW_GAME_ACTIVITY_CLASS_NAME entry, selects the
        // launcher-intent branch.
        String customActivityClassName = readFromAppLN(activity, "DW_GAME_ACTIVITY_CLASS_NAME", "");
        WDLog.d("custom main activity: " + customActivityClassName);

        Intent intent;
        if (isNonEmpty(customActivityClassName)) {
            intent = new Intent();
            // setClassName with a Context targets the named class inside this app's own package.
            intent.setClassName(activity, customActivityClassName);
        } else {
            intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            if (intent == null) {
                WDLog.e("getLaunchIntentForPackage return null, please check AndroidManifest.xml!");
                // Returning here leaves the current activity running, since finish is never
                // reached.
                return;
            }
        }

        // setFlags replaces any flags the launch intent already carried, and RESET_TASK_IF_NEEDED
        // is added on top of NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (extraData != null) {
            // putExtras(Intent) copies the extras carried by extraData into the new intent.
            intent.putExtras(extraData);
        }
        activity.startActivity(intent);
        // The current activity finishes only after startActivity has been called, so it is removed
        // once the main activity has been launched.
        activity.finish();
    }

    /*
     * Native相关的回调接口
     */
    public static native void OnBindResult(int index, String errCode, int errMsg, String errExt, String bindResult);

    /**
     * Every callback here takes index, errCode, errMsg and errExt in that order; all but the two
     * whose names start with OnJumpTo add a trailing string.
     */
    public static native void OnUnbindResult(int index, String errCode, int errMsg, String errExt, String unbindResult);

    public static native void OnQueryBindResult(int index, String errCode, int errMsg, String errExt, String queryBindResult);

    public static native void OnGetVideoUrlListResult(int index, String errCode, int errMsg, String errExt, String videoUrlListStr);

    public static native void OnGetAccessTicketResult(int index, String errCode, int errMsg, String errExt, String accessTicketStr);

    public static native void OnCommonAuthResult(int index, String errCode, int errMsg, String errExt, String commonAuthResult);

    public static native void OnCommonQueryBindResult(int index, String errCode, int errMsg, String errExt, String commonQueryBindResult);

    public static native void OnCommonUnbindResult(int index, String errCode, int errMsg, String errExt, String commonQueryBindResult);

    public static native void OnJumpToDouyinVideoManagerResult(int index, String errCode, int errMsg, String errExt);

    public static native void OnUpdateCoverVideoResult(int index, String errCode, int errMsg, String errExt, String coverUrl);

    public static native void OnJumpToDouyinProfileResult(int index, String errCode, int errMsg, String errExt);

    public static native void OnSwitchCardShowModeResult(int index, String errCode, int errMsg, String errExt, String videoUrlListStr);

    public static native void OnFetchCardModelResult(int index, String errCode, int errMsg, String errExt, String videoUrlListStr);


}
