/*
 * Decides whether the running process looks tampered with. It combines a check of the
 * mock-location setting with three probes for the Xposed framework. Two probes walk the current
 * call stack looking for XposedBridge frames, and the third tries to load Xposed classes through
 * the system class loader. isDeviceCompromised is the only public entry point.
 */
package com.tencent.igame.priority.sdk.common.network;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;

public class HookDetector {


    private static boolean isMockLocationEnabled(Context context) {
        boolean mockEnabled = Settings.Secure.getInt(context.getContentResolver(), "mock_location", 0) != 0;
        // The setting is only reported on API 22 and below. On newer versions this returns false
        // whatever the setting holds.
        if (!mockEnabled || Build.VERSION.SDK_INT <= 22) {
            return mockEnabled;
        } else {
            return false;
        }
    }

    private static boolean hasXposedStackTrace() {
        try {
            // The exception is thrown only to capture the current call stack. Any frame whose
            // class name contains XposedBridge means Xposed code sits below this call.
            throw new Exception("gg");
        } catch (Exception e) {
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                if (stackTraceElement.getClassName().contains("de.robv.android.xposed.XposedBridge")) {
                    return true;
                }
            }
            return false;
        }
    }

    private static boolean hasXposedTrace() {
        try {
            // Runs the same stack walk as hasXposedStackTrace, as a separate probe.
            throw new Exception("gg");
        } catch (Exception e) {
            for (StackTraceElement element : e.getStackTrace()) {
                if (element.getClassName().contains("de.robv.android.xposed.XposedBridge")) {
                    return true;
                }
            }
            return false;
        }
    }

    private static boolean hasXposedClass() {
        try {
            // A class that is found counts as present even if it can't be instantiated:
            // InstantiationException and IllegalAccessException return true, and only
            // ClassNotFoundException returns false. XposedBridge is only tried after XposedHelpers
            // loads. Any other throwable from newInstance is not caught here.
            ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedHelpers")
                    .newInstance();
            try {
                ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge")
                        .newInstance();
                return true;
            } catch (InstantiationException e) {
                PrivilegeLog.logException(e);
                return true;
            } catch (IllegalAccessException e) {
                PrivilegeLog.logException(e);
                return true;
            } catch (ClassNotFoundException clsNotFound) {
                PrivilegeLog.logException(clsNotFound);
                return false;
            }
        } catch (InstantiationException e) {
            PrivilegeLog.logException(e);
            return true;
        } catch (IllegalAccessException e) {
            PrivilegeLog.logException(e);
            return true;
        } catch (ClassNotFoundException clsNotFound) {
            PrivilegeLog.logException(clsNotFound);
            return false;
        }
    }

    public static boolean isDeviceCompromised(Context context) {
        // The checks short-circuit in this order, so class loading is skipped once mock location
        // or a stack probe has returned true.
        return isMockLocationEnabled(context) || hasXposedStackTrace() || hasXposedTrace() || hasXposedClass();
    }

}
