package com.belmeno.mgpa.bilink.base;

import android.content.Context;
import android.content.res.AssetManager;

import com.belmeno.mgpa.bilink.util.BiLinkLog;
import com.belmeno.mgpa.toolkit.util.AppUtil;

import java.io.File;
import java.io.IOException;

/**
 * The host app as BiLink sees it: its context, package, IP and the directories BiLink uses.
 * Received files go under the app's files directory (the receive root); the side files and the
 * debug log go in its "bilink" subdirectory.
 */
public class AppContextProvider {
    private static final String TAG = "[BiLink][AppContext]";
    private static final String LOG_FILE = "bilink.log";

    private static String packageName = "";

    public static Context getAppContext() {
        return AppUtil.getAppContext();
    }

    /**
     * Reads the app facts that the reports and the peer check use.
     */
    public static void loadAppInfo() {
        Context context = getAppContext();
        if (context != null) {
            packageName = context.getPackageName();
            FileHelper.ensureDirectory(getDirectory());
        }
    }

    public static String getPackageName() {
        if (packageName.isEmpty()) {
            loadAppInfo();
        }
        return packageName;
    }

    /**
     * This device's IP on the local network, "" when unknown.
     */
    public static String getSelfIp() {
        Context context = getAppContext();
        return context == null ? "" : NetworkUtils.INSTANCE.getLocalIpAddress(context);
    }

    public static AssetManager getAssetManager() {
        return getAppContext().getAssets();
    }

    /**
     * Root under which received files are written, each in its job's destDir.
     */
    public static String getRootDir() {
        return getAppContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Root under which received files are verified and committed: the receive root.
     */
    public static String getBaseDir() {
        return getRootDir();
    }

    /**
     * BiLink's own directory, for its side files and its log.
     */
    public static String getDirectory() {
        return getRootDir() + File.separator + "bilink";
    }

    public static String getLogFilePath() {
        return getDirectory() + File.separator + LOG_FILE;
    }

    public static void setDebugLogEnabled(boolean enabled) {
        BiLinkLog.setVerbose(enabled);
    }

    /**
     * Creates the log file if it is missing; its presence turns debug logging on at the next init.
     */
    public static void prepareLogFile() {
        FileHelper.ensureDirectory(getDirectory());
        try {
            new File(getLogFilePath()).createNewFile();
        } catch (IOException e) {
            BiLinkLog.error(TAG, "create log file failed: " + e.getMessage());
        }
    }

    public static void enableFileLogging() {
        try {
            BiLinkLog.setLogFile(new File(getLogFilePath()));
        } catch (IOException e) {
            BiLinkLog.error(TAG, "open log file failed: " + e.getMessage());
        }
    }
}
