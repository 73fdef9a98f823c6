package com.rallaria.pandora.live.util;

import android.app.Activity;

/** The game activity that the recorder works for, set by ScreenRecordAssistant.initScreenRecord. */
public final class SRCommon {
    private static volatile Activity sGameActivity;

    private SRCommon() {
    }

    public static void setGameActivity(Activity activity) {
        sGameActivity = activity;
    }

    public static Activity getGameActivity() {
        return sGameActivity;
    }
}
