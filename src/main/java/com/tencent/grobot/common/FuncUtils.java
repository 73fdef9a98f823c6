package com.tencent.grobot.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.tencent.grobot.GRobotApplication;

public class FuncUtils {
    /**
     * The MD5 that the NB runtime names package folders by (uppercase hex), so that the urlMD5 the
     * updater saves finds the folder the package was unzipped into.
     */
    public static String getStringMD5(String info) {
        return com.tencent.up.nb.common.FuncUtils.getStringMD5(info);
    }

    /** Turns off the default focus highlight of every view in the activity's window (API 26+). */
    public static void noFocus(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            noFocus(activity.getWindow().getDecorView());
        }
    }

    private static void noFocus(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.setDefaultFocusHighlightEnabled(false);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                noFocus(group.getChildAt(i));
            }
        }
    }

    /** Hides the navigation bar, which comes back for a while when the user swipes. */
    public static void hideVirtualNavigation(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Closes the soft keyboard of the SDK's current window, if it is open. */
    public static void hideSoftkeyboard() {
        Context context = GRobotApplication.self();
        if (!(context instanceof Activity) || ((Activity) context).getWindow() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
