package com.tencent.igame.priority.sdk.common;

import android.content.Context;

import com.tencent.igame.priority.sdk.common.logging.PrefixedLog;
import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;
import com.tencent.igame.priority.sdk.common.report.ReportLogger;
import com.tencent.igame.priority.sdk.common.stat.GameStatReporter;
import com.tencent.igame.priority.sdk.common.user.UserInfo;

/**
 * The SDK's switches. The game id is the business id given to init; requests send it as gid.
 */
public class SdkSettings {

    private static int gameId;

    private static boolean testMode = false;

    public static void setGameId(int id) {
        gameId = id;
    }

    public static int getGameId() {
        return gameId;
    }

    public static String getVersion() {
        return "V1.5.0.20240509";
    }

    /**
     * The game's own log line joins the log that is uploaded after each check.
     */
    public static void log(String info) {
        ReportLogger.getInstance().appendLog(1, info);
    }

    /**
     * Reports a game event for the current user (UserInfo's app name holds the game token).
     */
    public static void reportLogin(Context context, String event, String data) {
        UserInfo user = UserInfo.getInstance();
        GameStatReporter.report(context, user.getOpenId(), user.getSourceType(), user.getAppName(), event, data);
    }

    public static void setDebug(boolean debug) {
        PrivilegeLog.setDebugEnabled(debug);
        PrefixedLog.setDebugEnabled(debug);
    }

    public static void setTestMode(boolean test) {
        testMode = test;
    }

    public static boolean isTestMode() {
        return testMode;
    }
}
