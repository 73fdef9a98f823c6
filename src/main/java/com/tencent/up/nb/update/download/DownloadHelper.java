package com.tencent.up.nb.update.download;

import android.os.StatFs;

import com.tencent.up.nb.update.download.util.GlobalUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Checks and names used by DownloadTask.
 */
public class DownloadHelper {
    /**
     * A file whose name has no extension is saved as an install package, with ".apk" added; a name
     * that has one ("a.zip") stays as it is.
     */
    public static String renameAPKFileName(String fileName) {
        if (fileName == null || fileName.lastIndexOf('.') > fileName.lastIndexOf(File.separatorChar)) {
            return fileName;
        }
        return fileName + ".apk";
    }

    /** An absolute http or https URL. */
    public static boolean isValidURL(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        try {
            return new URL(url).getHost().length() > 0;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /** A redirect location as a requestable URL: trimmed, spaces encoded. */
    public static String correctURL(String url) {
        return url.trim().replace(" ", "%20");
    }

    public static String getNetStatus() {
        return GlobalUtil.getNetStatus();
    }

    /** Whether the storage that holds dir has at least this many bytes free. */
    public static boolean isSpaceEnough(String dir, long bytes) {
        try {
            File path = new File(dir);
            while (path != null && !path.exists()) {
                path = path.getParentFile();
            }
            return path != null && new StatFs(path.getPath()).getAvailableBytes() >= bytes;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
