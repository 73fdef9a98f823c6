/*
 * Static Java side of an image and video picker. px_picker_open stores the requested output size,
 * crop flag and original-image flag in public static fields, points ImageCropper at a cache file,
 * and starts UnityProxyActivity for a result. The FireCallback methods build a JSON string by hand
 * and pass it to native code through nativePostEvent. RefreshAlbum asks the system media scanner
 * to pick up a saved file through presetContext, which px_picker_init or setContext must set
 * first.
 */
package com.tencent.pixui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class pxpicker {
    static {
        System.loadLibrary("pxpicker");
    }
    public static final String LIB_INFO = "version: 2.2.0";
    public static final String TAG = pxpicker.class.getSimpleName();
    private static pxpicker mPxPicker = null;
    static public native void nativePostEvent(String json);
    public static void setContext(Context ctx) {
        presetContext = ctx;
    }

    /**
     * On the first call presetContext is overwritten with the current Unity activity's application
     * context, even if setContext ran earlier; later calls return at once.
     */
    public static void px_picker_init() {
        if (mPxPicker != null) {
            return;
        }
        mPxPicker = new pxpicker();
        presetContext = UnityPlayer.currentActivity.getApplicationContext();
    }

    /**
     * Clearing the instance lets a later px_picker_init run again; presetContext is kept.
     */
    public static void px_picker_release() {
        if (mPxPicker != null) {
            mPxPicker = null;
        }
    }

    static Context presetContext = null;

    public static void RefreshAlbum(String imagePath) {
        File imageFile = new File(imagePath);
        // On KITKAT and newer only this one file is scanned; older versions broadcast
        // ACTION_MEDIA_MOUNTED for its path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri imageFileUri = Uri.fromFile(imageFile);
            intent.setData(imageFileUri);
            presetContext.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + imageFile.getAbsolutePath()));
            presetContext.sendBroadcast(intent);
        }
    }

    /**
     * Escapes quotes and backslashes, and writes other characters below 0x20 as a six-character
     * unicode escape, so a tab (0x09) becomes an escape ending in 0009. A null input returns null,
     * which concatenation then writes as the text null.
     */
    private static String jsonEscape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void PickVideoFireCallback(int result, String videoPath, long videoSize, int videoWidth, int videoHeight, String videoRotate) {
        // Only the path is escaped; every value, numbers included, is written as a quoted string,
        // so size 1024 becomes "size":"1024".
        String json = "{ \"path\":\"" + jsonEscape(videoPath) + "\", \"result\":\"" + result + "\" , \"type\":\"" + "video" + "\", \"size\":\"" + videoSize + "\"" + ", \"rotation\":\"" + videoRotate + "\", \"width\":\"" + videoWidth + "\", \"height\":\"" + videoHeight + "\"  }";
        Log.d(TAG, "PickVideoCallback with json = " + json);
        nativePostEvent(json);
    }

    public static void OpenGalleryFireCallback(int result, String imageUrl, String originalUrl) {
        // Both paths are escaped; a null originalUrl appears as the string null.
        String json = "{ \"path\":\"" + jsonEscape(imageUrl) + "\", \"result\":\"" + result + "\", \"originalPath\":\"" + jsonEscape(originalUrl) + "\" }";
        Log.d(TAG, "PickImageCallback with json = " + json);
        nativePostEvent(json);
    }

    public static String getDiskCacheDir(Context context) {
        String cachePath;
        // Uses the external cache when external storage is mounted or not removable, and the
        // internal cache otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    public static void px_picker_open(int widthDP, int heightDP, int picktype, boolean isOutputImageCutted, boolean needOrigin) {
        Log.d(TAG, "OpenGallery with type[" + picktype + "]");
        // Every open points ImageCropper at the same file name in the cache directory.
        String savedImagePath = getDiskCacheDir(UnityPlayer.currentActivity) + "/picker_croped_image.jpg";
        Log.d(TAG, "savedImagePath = " + savedImagePath);
        ImageCropper.imagePath = savedImagePath;
        // The request settings live in static fields, so they describe one request at a time and a
        // second open replaces them.
        pickType = picktype;
        outputImageWidth = widthDP;
        outputImageHeight = heightDP;
        pxpicker.isOutputImageCutted = isOutputImageCutted;
        pxpicker.needOriginalImage = needOrigin;
        Log.d(TAG, "OpenGallery " + outputImageWidth + "," + outputImageHeight + "," + pxpicker.isOutputImageCutted + "," + pxpicker.needOriginalImage);

        Intent intent = new Intent(UnityPlayer.currentActivity, UnityProxyActivity.class);
        try {
            // Uses request code 0; a missing activity is only logged, and nothing is posted to
            // native code.
            UnityPlayer.currentActivity.startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException anfe) {
            Log.e(TAG, anfe.toString());
        }
    }

    /**
     * These defaults hold until the first px_picker_open call overwrites them.
     */
    public static int outputImageWidth = 300;
    public static int outputImageHeight = 300;
    public static boolean isOutputImageCutted = true;
    public static boolean needOriginalImage = false;
    public static int pickType = 0;

    public static void px_picker_open_image(int type, int width, int height, boolean isOutputImageCutted, boolean needOriginImage) {
        // The type argument moves from first position here to third in px_picker_open.
        px_picker_open(width, height, type, isOutputImageCutted, needOriginImage);
    }

    public static void px_picker_open_video() {
        // Video picking uses type 3 with a zero size and neither cropping nor the original image.
        px_picker_open(0, 0, 3, false, false);
    }
}
