/*
 * Chooses the app's storage root and builds directories beneath it, creating each one on demand.
 * getCommonRootDir picks a root from the SDK's cache directory or the app files directory.
 * getCommonPath appends a sub path, and getPath makes sure the result exists before returning its
 * absolute path.
 */
package com.tencent.weishi.gamesdk.core.utils.file;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.weishi.gamesdk.core.TAVSdkManager;

import java.io.File;
import java.io.IOException;

public class ExternalStorageManager {
    /**
     * Sub paths begin with a slash because getCommonPath joins them to the root by plain string
     * concatenation, with no separator of its own.
     */
    public static final String APP_SDCARD_AMOUNT_ROOT_PATH = "/tav";
    public static final String TAV_LOG_DIR = APP_SDCARD_AMOUNT_ROOT_PATH + "/log";
    public static final String TAV_STORY_JSON_DIR = APP_SDCARD_AMOUNT_ROOT_PATH + "/json";


    public static String getTavLogDir() {
        return getCommonPath(TAV_LOG_DIR);
    }

    public static String getStoryDir() {
        return getCommonPath(TAV_STORY_JSON_DIR);
    }

    public static String getTAVCacheDir() {
        return getCommonPath(APP_SDCARD_AMOUNT_ROOT_PATH);
    }


    /**
     * Get common root directory
     */
    public static String getCommonRootDir() {
        String rootPath = "";
        Context context = TAVSdkManager.getInstance().getContext();
        // When external storage is mounted, the SDK cache directory is used. Otherwise, or when
        // that comes back empty, the internal files directory is used.
        if (ExternalStorageUtil.isSDCardExist()) {
            rootPath = TAVSdkManager.getInstance().getCacheDir();
        } else {
            try {
                rootPath = context.getFilesDir().getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(rootPath)) {
            rootPath = context.getFilesDir().getAbsolutePath();
        }
        File f = new File(rootPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    /**
     * Get a directory under the common root directory, creating it if missing
     *
     * @param subPath null or "" -> just common root path, otherwise the sub path appended to it
     */
    public static String getCommonPath(String subPath) {
        String path = getCommonRootDir();
        if (!TextUtils.isEmpty(subPath)) {
            path += subPath;
        }
        return getPath(path, false);
    }


    /**
     * The .nomedia marker is written only when the directory is newly created here. An existing
     * directory is left as it is, and a failed mkdirs is not reported.
     */
    public static String getPath(String path, boolean withNomedia) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
            if (withNomedia) {
                File nomediaFile = new File(path + File.separator + ".nomedia");
                try {
                    nomediaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return f.getAbsolutePath();
    }
}
