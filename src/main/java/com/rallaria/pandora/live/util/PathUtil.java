package com.rallaria.pandora.live.util;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where videos go: the game's Movies folder on external storage (its private files folder when
 * there is none). A recording is written under a ".tmp" name and renamed when it is complete.
 */
public final class PathUtil {
    public static final String TMP_SUFFIX = ".tmp";

    private PathUtil() {
    }

    public static File getVideoDir() {
        Activity activity = SRCommon.getGameActivity();
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), Environment.DIRECTORY_MOVIES);
        }
        dir.mkdirs();
        return dir;
    }

    /** A new FLV recording of the given record type, under its temporary name. */
    public static String createVideoFilePathTmp(int recordType) {
        return new File(getVideoDir(), "PGLive_" + recordType + "_" + stamp() + ".flv" + TMP_SUFFIX).getPath();
    }

    /** A new MP4 made from other videos (a clip, a merge). */
    public static String createVideoFilePath(String prefix) {
        return new File(getVideoDir(), prefix + "_" + stamp() + ".mp4").getPath();
    }

    /** The name a temporary recording gets once it is complete. */
    public static String getCompletePath(String tmpPath) {
        return tmpPath.endsWith(TMP_SUFFIX) ? tmpPath.substring(0, tmpPath.length() - TMP_SUFFIX.length()) : tmpPath;
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
