package com.rallaria.pandora.live.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.rallaria.pandora.live.util.log.LogUtil;

import java.io.File;

/**
 * Videos in the gallery, named by a content:// or file:// uri or a plain path.
 */
public final class GalleryUtils {
    private static final String TAG = "PSR GalleryUtils";

    private GalleryUtils() {
    }

    private static Uri toUri(String uriPath) {
        Uri uri = Uri.parse(uriPath);
        return uri.getScheme() == null ? Uri.fromFile(new File(uriPath)) : uri;
    }

    /** Deletes the video; returns how many were deleted (0 when there was none), -1 on failure. */
    public static int deleteVideoWithUri(Activity activity, String uriPath) {
        try {
            Uri uri = toUri(uriPath);
            if ("file".equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                if (!file.exists()) {
                    return 0;
                }
                return file.delete() ? 1 : -1;
            }
            return activity.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            LogUtil.e(TAG, "delete " + uriPath + " failed: " + e.getMessage());
            return -1;
        }
    }

    /** Opens the video for reading and hands its file descriptor to the caller, -1 on failure. */
    public static int accessVideoFromUri(Activity activity, String uriPath) {
        try {
            ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(toUri(uriPath), "r");
            return pfd == null ? -1 : pfd.detachFd();
        } catch (Exception e) {
            LogUtil.e(TAG, "open " + uriPath + " failed: " + e.getMessage());
            return -1;
        }
    }

    /** The file behind the uri, or "" when it has none. */
    public static String getFilePathByUri(Activity activity, String uriPath) {
        Uri uri = toUri(uriPath);
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                return path == null ? "" : path;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "query " + uriPath + " failed: " + e.getMessage());
        }
        return "";
    }
}
