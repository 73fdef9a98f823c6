/*
 * Shared Android helpers: typed readers for meta-data declared in the manifest at application or
 * activity level, null-safe string emptiness checks, a routine that hands control back to the
 * game's main activity and closes the current one, and the native entry points through which each
 * SDK operation reports its result. The meta-data readers return the caller's default when nothing
 * usable is found. goBackToMainActivity picks its target through readFromAppLN.
 */
package com.tencent.tmgp.wksdk.core.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/*
 * 各平台所需要的通用工具函数
 * 		1. 若不用于平台无关的操作，则不要添加到该类
 * */
public class WKTools {

    /**
     * Returns the application-level meta-data string for key. It returns the given default when
     * the package manager is null, the package info cannot be found, the application has no
     * meta-data, or the key is absent. Lookup failures are only logged at debug level.
     */
    public static String readFromAppLN(Context context, String key,
                                       String value) {
        PackageManager pm = context.getPackageManager();
        if (null != pm) {
            try {
                ApplicationInfo ai = pm.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai.metaData != null) {
                    value = ai.metaData.getString(key, value);
                }
            } catch (NameNotFoundException e) {
                WKLog.d(e.getMessage());
            } catch (ClassCastException e) {
                WKLog.d(e.getMessage());
            }
        }
        return value;
    }

    /**
     * Boolean counterpart of the string reader, with the same fallback rules; Bundle.getBoolean
     * returns the default when the key is missing.
     */
    public static boolean readFromAppLN(Context context, String key,
                                        boolean value) {
        PackageManager pm = context.getPackageManager();
        if (null != pm) {
            try {
                ApplicationInfo ai = pm.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai.metaData != null) {
                    value = ai.metaData.getBoolean(key, value);
                }
            } catch (NameNotFoundException e) {
                WKLog.d(e.getMessage());
            } catch (ClassCastException e) {
                WKLog.d(e.getMessage());
            }
        }
        return value;
    }

    /**
     * Integer counterpart. Unlike the two readers above, it returns the default for a null
     * context, and it logs and swallows any exception from the lookup.
     */
    public static int readFromAppLN(Context context, String key, int value) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                try {
                    ApplicationInfo ai = pm.getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA);
                    if (ai.metaData != null) {
                        value = ai.metaData.getInt(key, value);
                    }
                } catch (NameNotFoundException e) {
                    WKLog.d(e.getMessage());
                } catch (Exception e) {
                    WKLog.d(e.getMessage());
                }
            }
        }
        return value;
    }

    /**
     * Reads meta-data declared on the current activity rather than on the application; any context
     * that is not an Activity gets the default back unchanged.
     */
    public static String readFromACT(Context context, String key, String value) {
        PackageManager pm = context.getPackageManager();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            ComponentName componentName = activity.getComponentName();
            try {
                ActivityInfo ai = pm.getActivityInfo(componentName,
                        PackageManager.GET_META_DATA);
                if (ai.metaData != null) {
                    value = ai.metaData.getString(key, value);
                }
            } catch (NameNotFoundException e) {
                WKLog.d(e.getMessage());
            }
        }
        return value;
    }

    /**
     * Exact complement of isEmpty: null and "" both count as empty.
     */
    public static boolean isNonEmpty(String test) {
        return test != null && !test.isEmpty();
    }

    public static boolean isEmpty(String test) {
        return test == null || test.length() == 0;
    }

    /**
     * Starts the game's main activity as a fresh task entry and then finishes the given activity.
     * The target is the class named by the KW_GAME_ACTIVITY_CLASS_NAME application meta-data, or
     * the package's launcher intent when that entry is missing or empty.
     */
    public static void goBackToMainActivity(Activity activity, Intent data) {
        String customMainActivity = WKTools.readFromAppLN(activity, "KW_GAME_ACTIVITY_CLASS_NAME", "");
        WKLog.d("custom main activity: " + customMainActivity);
        Intent intent;
        if (WKTools.isNonEmpty(customMainActivity)) {
            intent = new Intent();
            intent.setClassName(activity, customMainActivity);
        } else {
            intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            // Without a launcher entry there is nowhere to go back to, so the method returns
            // without finishing the current activity.
            if (null == intent) {
                WKLog.e("getLaunchIntentForPackage return null, please check AndroidManifest.xml!");
                return;
            }
        }
        // setFlags replaces whatever flags the launcher intent carried before the reset flag is
        // added.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if(null != data) {
            intent.putExtras(data); // 传递数据给GameActivity
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Implemented in native code. Each result callback carries an SDK code from WKErrors with its
     * message, then the third-party code and message; some also add a payload such as an auth code
     * or a JSON string.
     */
    static public native void OnCommonAuthResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg, String authCode);

    static public native void OnQueryBindResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg, String jsonPlayerInfo);

    static public native void OnBindResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg, String authCode);

    static public native void OnUnbindResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg, String authCode);

    static public native void OnJumpUserProfileResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg);

    static public native void OnJumpVideoManagerResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg);

    static public native void OnQueryKsVideoListResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg, String jsonVideoList);

    static public native void OnQueryKsUserInfoResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg, String jsonUserInfo);

    static public native void OnQueryKsVideoInfoResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg, String jsonVideoInfo);

    static public native void OnQueryKsVideoCountResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg, String jsonVideoCount);
}
