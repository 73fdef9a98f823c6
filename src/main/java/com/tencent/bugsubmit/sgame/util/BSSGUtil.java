/*
 * Static helpers for a bug-submission tool that runs inside a game. Nearly every helper first
 * resolves a Context through getGlobalContext, which prefers the core service instance and falls
 * back to the current game activity, and returns a neutral value (null, 0, false or "") when
 * neither exists. Navigation bar and screen queries and activity launches go to the remote game
 * service over AIDL when it is bound, otherwise to BSSGGameUtil. The remaining helpers convert
 * between bitmaps, files, URIs and streams, read video metadata, save media to the album, check
 * permissions, compare JSON trees and format values. The state they share is a process-wide thread
 * pool and an LRU bitmap cache whose keys combine a URI with its MediaStore modification time.
 */
package com.tencent.bugsubmit.sgame.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;

import androidx.arch.core.util.Function;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.tencent.bugsubmit.sgame.IBSSGOnActivityResultAidlCallback;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.core.service.BSSGFloatAidlService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class BSSGUtil {

    public static final String TAG = "SGameBSUtil";
    /**
     * Fixed pool of twice the CPU count, shared by every caller in the process; saveMediaToAlbum
     * runs its copy work here, and nothing in this class shuts it down.
     */
    public static ExecutorService commonExecutors = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);

    //using url_lastModifyTime to uniquely denote a bitmap in cache.
    private static final LruCache<String, Bitmap> bitmapCache;

    static {
        // The budget is one eighth of the heap in KB, and sizeOf also reports KB, so both sides
        // use the same unit. For example, a 256 MB heap gives 262144 KB and a 32768 KB cache,
        // which holds four 1080x1920 ARGB_8888 frames of 8100 KB each.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024); // using KB as unit of memory
        final int cacheSize = maxMemory / 8;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize){
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024; // KB
            }
        };
    }

    /**
     * The lookup and the store build the key the same way, as the URI string plus "_" plus its
     * DATE_MODIFIED value. A file that has changed since it was cached therefore misses and is
     * stored under a new key, and the stale entry ages out by LRU. Each call runs a
     * content-resolver query to get that time.
     */
    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemoryCache(key) == null) {
            long updateTime = 0;
            try {
                // A string that is not a content URI, or a failed query, is logged and leaves the
                // time at 0, so such keys end in "_0".
                updateTime = getUriUpdateTime(Uri.parse(key));
            }catch (Exception e){
                BSSGLog.e(e);
            }
            bitmapCache.put(key + "_" + updateTime, bitmap);
        }
    }

    /**
     * Returns null on a miss. Because the modification time is part of the key, a hit only happens
     * while the file is unchanged.
     */
    public static Bitmap getBitmapFromMemoryCache(String key) {
        long updateTime = 0;
        try {
            updateTime = getUriUpdateTime(Uri.parse(key));
        }catch (Exception e){
            BSSGLog.e(e);
        }
        return bitmapCache.get(key + "_" + updateTime);
    }

    /**
     * Finds this process by matching its pid against the running-process list. Returns "" when
     * there is no context or no entry matches.
     */
    public static String getCurrentProcessName(){
        Context context = getGlobalContext();
        if (context == null){
            return "";
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Application.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        String currentProcName = "";
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo procInfo : list) {
            if (procInfo.pid == pid) {
                currentProcName = procInfo.processName;
                break;
            }
        }
        return currentProcName;
    }

    /**
     * With no context at all this reports true. Otherwise it compares the process name with the
     * package name, so a secondary process named like "package:name" returns false.
     */
    public static boolean isMainProcess(){
        Context context = getGlobalContext();
        if (context == null){
            return true;
        }
        String currentProcName = getCurrentProcessName();
        return currentProcName.equals(context.getPackageName());
    }

    /**
     * The result can be null when neither the service nor a game activity is alive, which is why
     * callers check it before use.
     */
    public static Context getGlobalContext(){
        if (BSSGCoreService.bssgCoreService == null) {
            return BSSGGameUtil.getCurrentGameActivity();
        }
        return BSSGCoreService.bssgCoreService;
    }

    /**
     * This getter, and the two after it, ask the remote game service first. If that binder call
     * throws RemoteException, the error is logged and control falls through to the local
     * BSSGGameUtil value, so a value is still returned.
     */
    public static int getNavigationBarHeight(){
        if (BSSGFloatAidlService.getGameService() != null) {
            try {
                return BSSGFloatAidlService.getGameService().getNavigationBarHeight();
            } catch (RemoteException e) {
                BSSGLog.e(e);
            }
        }
        return BSSGGameUtil.getNavigationBarHeight();
    }

    public static boolean isNavigationAtBottom(){
        if (BSSGFloatAidlService.getGameService() != null) {
            try {
                return BSSGFloatAidlService.getGameService().isNavigationAtBottom();
            } catch (RemoteException e) {
                BSSGLog.e(e);
            }
        }
        return BSSGGameUtil.isNavigationAtBottom();
    }

    public static int getScreenHeight(){
        if (BSSGFloatAidlService.getGameService() != null) {
            try {
                return BSSGFloatAidlService.getGameService().getScreenHeight();
            } catch (RemoteException e) {
                BSSGLog.e(e);
            }
        }
        return BSSGGameUtil.getScreenHeight();
    }

    // 获取屏幕原始尺寸宽度，包括虚拟功能键宽度
    public static int getScreenWidth() {
        Context context = getGlobalContext();
        if (context == null){
            return Resources.getSystem().getDisplayMetrics().widthPixels;
        }
        int widthPixels = 0;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        widthPixels = metrics.widthPixels;
        // Below API 17 the width comes from getMetrics, which can leave out the system decoration
        // area. From API 17 on, getRealSize replaces it with the full physical width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point screenSize = new Point();
            Display display = wm.getDefaultDisplay();
            display.getRealSize(screenSize);
            widthPixels = screenSize.x;
        }
        return widthPixels;
    }

    /**
     * Unlike the getters above, a RemoteException here is only logged and the local launcher is
     * not tried. Whether the result callback fires is then up to the caller.
     */
    public static void startActivityForResult(Intent intent, IBSSGOnActivityResultAidlCallback onActivityResultCallback){
        if (BSSGFloatAidlService.getGameService() != null) {
            try {
                BSSGFloatAidlService.getGameService().startActivityForResult(intent, onActivityResultCallback);
            } catch (RemoteException e) {
                BSSGLog.e(e);
            }
        }else {
            BSSGGameUtil.startActivityForResult(intent, onActivityResultCallback);
        }
    }

    /**
     * The context check runs when the posted runnable executes, not when showToast is called, so a
     * context that disappears in between suppresses the toast.
     */
    public static void showToast(final String toast){
        BSSGUtil.runOnUiThread(() -> {
                    if (getGlobalContext() != null) {
                        BSSGToastUtil.showToast(toast);
                    }
                }
        );
    }

    /**
     * The resource is resolved on the UI thread. The nested showToast(String) then runs inline,
     * because runOnUiThread detects that it is already on the main looper.
     */
    public static void showToast(final int id){
        BSSGUtil.runOnUiThread(() -> {
            Context context = getGlobalContext();
            if (context != null) {
                showToast(context.getString(id));
            }
        });
    }

    /**
     * On the main thread the runnable runs synchronously before this method returns. From any
     * other thread it is only queued, so the caller continues before it executes.
     */
    public static void runOnUiThread(Runnable runnable){
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Always goes through the main-thread queue, even when called on the main thread. The delay is
     * in milliseconds.
     */
    public static void postDelay(Runnable runnable, long time){
        new Handler(Looper.getMainLooper()).postDelayed(runnable, time);
    }

    /**
     * A missing context counts as not granted, even on old API levels where the method would
     * otherwise return true.
     */
    public static boolean checkHasPermission(String permission){
        Context context = getGlobalContext();
        if (context == null) {
            return false;
        }
        // if version less than M, check is when got permission in manifest. (like record, phone_state)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    /**
     * An empty argument list returns true because the loop never runs. Below API M every entry is
     * skipped, so the result is also true. Otherwise it stops at the first permission that is not
     * granted.
     */
    public static boolean checkPermissions(String... permissions){
        Context context = getGlobalContext();
        if (context == null) {
            return false;
        }
        // if version less than M, check is when got permission in manifest. (like record, phone_state)
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                continue;
            }
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Truncates to whole seconds, and minutes do not wrap into hours. For example, 3725000 ms
     * gives 3725 s, which is 62 min 5 s, shown as "62:05".
     */
    public static String formatSeconds(long durationMillis) {
        int total = (int) (durationMillis / 1000);
        int second = total % 60;
        int min = total / 60;
        return String.format("%02d:%02d", min, second);
    }

    /**
     * Divides by 1,000,000,000 to get seconds. For example, 90,500,000,000 ns gives 90 s, shown as
     * "01:30".
     */
    public static String formatNanoSeconds(long durationNano) {
        int total = (int) (durationNano / 1000 / 1000 / 1000);
        int second = total % 60;
        int min = total / 60;
        return String.format("%02d:%02d", min, second);
    }

    /**
     * Writes a quality-100 JPEG into the cache directory, named after the current time in
     * milliseconds, and returns a FileProvider URI for it. The file is left on disk after the URI
     * is returned.
     */
    public static Uri bitmapToUri(Bitmap bitmap){
        Context context = getGlobalContext();
        if (context == null) {
            return null;
        }
        if (bitmap == null){
            return null;
        }
        File file = new File(BSSGDirUtil.getCacheDir(context),
                System.currentTimeMillis() + ".jpeg");

        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            return fileToUri(file);
        } catch (Exception e) {
            BSSGLog.e(e);
            return null;
        }
    }

    /**
     * Writes a quality-100 JPEG to a URI chosen by the caller through the content resolver. Any
     * exception, including one from opening the URI, gives false.
     */
    public static boolean exportBitmapToUri(Bitmap bitmap, Uri uri){
        Context context = getGlobalContext();
        if (context == null) {
            return false;
        }
        if (bitmap == null){
            return false;
        }

        try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            return true;
        } catch (Exception e) {
            BSSGLog.e(e);
            return false;
        }
    }

    /**
     * Reads DATE_MODIFIED from the first row, which MediaStore stores in seconds. The result is 0
     * for no context, a null cursor, an empty result or a missing column. Exceptions from the
     * query itself reach the caller, and the cache helpers catch them.
     */
    public static long getUriUpdateTime(Uri uri){
        long modifyTime = 0;
        Context context = getGlobalContext();
        if (context == null) {
            return modifyTime;
        }
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                if (index != -1) {
                    modifyTime = cursor.getLong(index);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return modifyTime;
    }

    /**
     * Returns the SIZE column of the first row in bytes, or 0 on any failure. The finally block
     * closes the cursor on the early return path as well.
     */
    public static long getUriSize(String uri){
        Cursor cursor = null;
        try {
            Context context = getGlobalContext();
            if (context == null) {
                return 0;
            }
            cursor = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return  cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                }
            }
        }catch (Exception e){
            BSSGLog.e(e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Stores a quality-100 JPEG under a generated name in the screenshot directory. Returns the
     * file, or null when there is no context or bitmap, or when writing fails.
     */
    public static File saveScreenshot(Bitmap bitmap){
        Context context = getGlobalContext();
        if (context == null){
            return null;
        }
        if (bitmap == null){
            return null;
        }
        String imageName = BSSGDirUtil.createImageName();
        File file = new File(BSSGDirUtil.getScreenShotDir(context), imageName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            BSSGLog.e(e);
            return null;
        }
        return file;
    }

    /**
     * Copies the file with a channel-to-channel transfer. The try-with-resources closes both
     * channels whatever the outcome, and any exception, such as a missing source file, gives
     * false.
     */
    public static boolean copyFile(File inFile, File outFile) {
        try (FileChannel inChannel = new FileInputStream(inFile).getChannel();
             FileChannel outChannel = new FileOutputStream(outFile).getChannel()) {
            inChannel.transferTo(0, inChannel.size(), outChannel);
            return true;
        } catch (Exception e) {
            BSSGLog.e(e);
            return false;
        }
    }

    /**
     * The authority is the package name plus ".bssg.fileprovider", and it must match a provider
     * declared in the manifest. FileProvider also throws IllegalArgumentException for a file
     * outside the paths that provider is configured to share.
     */
    public static Uri fileToUri(File file) {
        Context context = getGlobalContext();
        if (context == null) {
            return null;
        }
        if (!file.exists()) {
            return null;
        }
        return FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".bssg.fileprovider",
                file);
    }

    /**
     * Decodes at full resolution with no sampling. Returns null on failure, and the stream is
     * closed before returning.
     */
    public static Bitmap uriToBitmap(Uri uri){
        try {
            Context context = getGlobalContext();
            if (context == null) {
                return null;
            }
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(inputStream);
            }
        }catch (Exception e){
            BSSGLog.e(e);
        }
        return null;
    }

    /**
     * Unlike uriToBitmap, the stream is returned open, so the caller owns it and must close it.
     */
    public static InputStream uriToStream(Uri uri){
        try {
            Context context = getGlobalContext();
            if (context == null) {
                return null;
            }
            return context.getContentResolver().openInputStream(uri);
        }catch (Exception e){
            BSSGLog.e(e);
        }
        return null;
    }

    /**
     * Returns whatever type the content resolver reports, which can be null for an unknown URI.
     */
    public static String getMimeType(Uri uri){
        Context context = getGlobalContext();
        if (context == null) {
            return null;
        }
        return context.getContentResolver().getType(uri);
    }

    /**
     * Checks the cache first, so a video whose modification time has not changed is decoded only
     * once.
     */
    public static Bitmap decodeVideoFirstFrame(Uri uri){
        Bitmap bitmap = getBitmapFromMemoryCache(uri.toString());
        if (bitmap != null) {
            return bitmap;
        }
        Context context = getGlobalContext();
        if (context == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            bitmap =
                    retriever.getFrameAtTime(100000);
            // If no frame could be decoded, the bitmap is null. LruCache.put then throws
            // NullPointerException, which the catch below logs, and the method returns null.
            addBitmapToMemoryCache(uri.toString(), bitmap);
            return bitmap;
        } catch (Exception e) {
            BSSGLog.e(e);
        } finally {
            releaseRetriever(retriever);
        }
        return null;
    }

    public static Bitmap getVideoFrame(File file, long second) {
        Context context = getGlobalContext();
        if (context == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        //根据文件路径获取缩略图
        try {
            retriever.setDataSource(context, Uri.fromFile(file));
            // The value is multiplied by 1000 to get the microseconds getFrameAtTime expects. A
            // value of 1500 therefore requests the frame at 1.5 s.
            return retriever.getFrameAtTime(second * 1000);
        } catch (Exception e) {
            BSSGLog.e(e);
        } finally {
            releaseRetriever(retriever);
        }
        return null;
    }

    public static long getVideoDuration(Uri videoUri) {
        Context context = getGlobalContext();
        if (context == null) {
            return 0;
        }
        long duration = 0;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, videoUri);
            // The duration metadata is a millisecond string. If it is missing, parseLong throws,
            // the error is logged together with the URI, and 0 is returned.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return duration;
        }catch (Exception e){
            BSSGLog.e("getVideo duration failed, uri=" + videoUri.toString());
            BSSGLog.e(e);
        }finally {
            if (retriever != null) {
                releaseRetriever(retriever);
            }
        }
        return duration;
    }

    public static long getVideoDuration(String videoUrl){
        long duration = 0;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            // A string starting with "/" is treated as a filesystem path. Anything else is parsed
            // as a URI and resolved with the global context, which may be null.
            if (videoUrl.startsWith("/")){
                retriever.setDataSource(videoUrl);
            }else {
                retriever.setDataSource(getGlobalContext(), Uri.parse(videoUrl));
            }
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return duration;
        }catch (Exception e){
            BSSGLog.e(e);
        }finally {
            if (retriever != null) {
                releaseRetriever(retriever);
            }
        }
        return 0;
    }

    // release() may declare a checked IOException on newer SDKs; it is passed on unchanged.
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            // sneakyThrow itself throws, and its RuntimeException return type only lets this throw
            // statement compile without a throws clause.
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns "" when there is no context, so callers never receive null.
     */
    public static String getString(int res){
        Context context = getGlobalContext();
        if (context != null) {
            return context.getString(res);
        }
        return "";
    }

    /**
     * Returns 0, which is fully transparent black, when there is no context.
     */
    public static int getColor(int color){
        Context context = getGlobalContext();
        if (context != null) {
            return ContextCompat.getColor(context, color);
        }
        return 0;
    }

    /**
     * Uses long arithmetic and a fixed locale so the digits are always ASCII. For example, 61500
     * ms gives 61 s, shown as "01:01".
     */
    public static String getTimeFormatMinAndSec(long timeInMillis){
        long time = timeInMillis / 1000;
        long min = time / 60;
        long sec = time % 60;
        return String.format(Locale.CHINA, "%02d:%02d", min, sec);
    }

    /**
     * Puts the text on the clipboard as plain text labelled "link". Does nothing when there is no
     * context.
     */
    public static void copyLink(String link){
        Context context = getGlobalContext();
        if (context == null) {
            return;
        }
        ClipboardManager mClipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("link", link);
        mClipboardManager.setPrimaryClip(mClipData);
    }

    /**
     * Overlay permission only exists from API M. Older versions report true, and a missing context
     * reports false.
     */
    public static boolean hasFloatWindowPermission(){
        Context context = getGlobalContext();
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return android.provider.Settings.canDrawOverlays(context);
        } else {
            return true;
        }
    }

    public static String[] getPermissions(){
        Context context = getGlobalContext();
        if (context == null) {
            return new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE };
        }
        // Media permissions replace the storage permissions only when both the app's target SDK
        // and the device are above S_V2. Otherwise, including when there is no context, the legacy
        // storage set is returned.
        if (context.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.S_V2 && Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2){
            return new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_MEDIA_IMAGES };
        }
        return new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE };
    }
    /**
     * Both checks always run, because the results are stored before they are combined.
     */
    public static boolean checkNecessaryPermissions(){
        boolean canFloat = hasFloatWindowPermission();
        boolean needPermission = checkPermissions(getPermissions());
        return canFloat && needPermission;
    }

    /**
     * Maps each element through fn into a new list of the same size and order. If fn returns its
     * input, the result is only a shallow copy.
     */
    public static <E> ArrayList<E> copyList(List<E> src, Function<E, E> fn) {
        ArrayList<E> dst = new ArrayList<>(src.size());
        for (E item : src) {
            dst.add(fn.apply(item));
        }
        return dst;
    }

    public static void saveMediaToAlbum(File file){
        Context context = getGlobalContext();
        if (context == null) {
            return;
        }
        // The work runs on the shared pool, so this method returns before the media is saved, and
        // failures are only printed.
        commonExecutors.execute(() -> {
            try {
                // Any file whose name contains "mp4" is treated as a video. Everything else is
                // inserted as an image.
                boolean isVideo = file.getName().contains("mp4");
                ContentValues values;
                Uri insertUri = null;
                values = new ContentValues();
                // Below API Q the bytes are copied into the public DCIM folder and a row pointing
                // at that path through DATA is inserted. From Q on, a row is inserted under
                // RELATIVE_PATH and the bytes are streamed through the URI the resolver returns.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    File dir =
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    if (!dir.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        dir.mkdirs();
                    }
                    File dstFile = new File(dir, file.getName());
                    try (FileInputStream inputStream = new FileInputStream(file);
                         FileOutputStream fileOutputStream = new FileOutputStream(dstFile)) {
                        byte[] buffer = new byte[4096];
                        int read = 0;
                        while ((read = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, read);
                        }
                    }
                    values.put(MediaStore.MediaColumns.TITLE, file.getName());
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                    values.put(MediaStore.MediaColumns.MIME_TYPE, isVideo ? "video/mp4" : "image/*");
                    // The duration is computed before the isVideo check. For an image, retriever
                    // setup fails inside getVideoDuration and the value is 0.
                    long duration = BSSGUtil.getVideoDuration(file.getAbsolutePath());
                    if (isVideo) {
                        values.put(MediaStore.Video.Media.DURATION, duration);
                    }
                    // MediaStore date columns are in seconds, hence the division by 1000.
                    values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                    // The recorded width and height are the screen dimensions, not the dimensions
                    // read from the media file.
                    values.put(MediaStore.MediaColumns.WIDTH, BSSGUtil.getScreenWidth());
                    values.put(MediaStore.MediaColumns.HEIGHT, BSSGUtil.getScreenHeight());
                    values.put(MediaStore.MediaColumns.SIZE, file.length());
                    values.put(MediaStore.MediaColumns.DATA, dstFile.getAbsolutePath());
                    if (isVideo) {
                        insertUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        insertUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                } else {
                    values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_DCIM);
                    values.put(MediaStore.MediaColumns.TITLE, file.getName());
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                    values.put(MediaStore.MediaColumns.WIDTH, BSSGUtil.getScreenWidth());
                    values.put(MediaStore.MediaColumns.HEIGHT, BSSGUtil.getScreenHeight());
                    values.put(MediaStore.MediaColumns.MIME_TYPE, isVideo ? "video/mp4" : "image/*");
                    if (isVideo) {
                        values.put(MediaStore.Video.Media.DURATION, BSSGUtil.getVideoDuration(file.getAbsolutePath()));
                    }
                    values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.MediaColumns.SIZE, file.length());
                    if (isVideo) {
                        insertUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        insertUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // If the insert is rejected there is no target to write to, so the method
                    // returns without broadcasting.
                    if (insertUri == null) {
                        return;
                    }
                    try (FileInputStream inputStream = new FileInputStream(file);
                         OutputStream outputStream = context.getContentResolver().openOutputStream(insertUri)) {
                        if (outputStream == null) {
                            return;
                        }
                        byte[] buffer = new byte[4096];
                        int read = 0;
                        while ((read = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, read);
                        }
                    }
                    values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                }
                // Asks the media scanner to pick up the inserted entry through its content URI.
                context.sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, insertUri));

            } catch (Exception e) {
                e.printStackTrace();
            }
            //保存文件到系统相册
        });
    }

    /**
     * The outline reads the view's size each time it is computed, so later resizes keep the
     * rounded clip. Below LOLLIPOP the view is left unchanged.
     */
    public static void roundView(View view, final int radius){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            view.setClipToOutline(true);
        }
    }

    /**
     * Draws an opaque rounded rectangle as a mask. SRC_IN then keeps the source pixels only where
     * the mask is drawn, which leaves the corners transparent. The result is a new ARGB_8888
     * bitmap of the same size, and the input is not modified.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff000000;
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        final RectF rectF = new RectF(rect);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static int dpToPx(float dpVal){
        Context context = getGlobalContext();
        if (context == null) {
            return 0;
        }
        // Converts using display density and rounds to the nearest pixel. For example, 16 dp at
        // density 2.75 gives 44 px. Returns 0 when there is no context.
        return Math.round(dpVal * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The rectangle is in screen coordinates and covers only the visible part of the view. If the
     * view is fully hidden, the rectangle's contents depend on getGlobalVisibleRect, whose boolean
     * result is ignored.
     */
    public static Rect getViewLocation(View view) {
        Rect rectf = new Rect();
        view.getGlobalVisibleRect(rectf);
        return rectf;
    }

    /**
     * Requires equal key counts, then checks that every key of a exists in b. Nested objects and
     * arrays are compared recursively and other values with equals, so Integer 1 and Long 1 count
     * as different. Key order does not matter.
     */
    public static boolean isJsonEqual(JSONObject a, JSONObject b){
        if(a.length() != b.length()){
            return false;
        }
        Iterator<String> iterator = a.keys();
        while (iterator.hasNext()){
            String key = iterator.next();
            if (!b.has(key)) {
                return false;
            }
            Object aValue = a.opt(key);
            Object bValue = b.opt(key);
            if (aValue instanceof JSONObject && bValue instanceof JSONObject) {
                if (!isJsonEqual(((JSONObject) aValue), ((JSONObject) bValue))) {
                    return false;
                }
            } else if (aValue instanceof JSONArray && bValue instanceof JSONArray) {
                if (!isJsonArrayEqual(((JSONArray) aValue), ((JSONArray) bValue))) {
                    return false;
                }
            } else if (aValue != null && !aValue.equals(bValue)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares arrays position by position, so the same elements in a different order are not
     * equal. Nested values are handled the same way as in isJsonEqual.
     */
    public static boolean isJsonArrayEqual(JSONArray a, JSONArray b){
        if (a.length() != b.length()) {
            return false;
        }
        for (int i = 0; i < a.length(); ++i) {
            Object aValue = a.opt(i);
            Object bValue = b.opt(i);
            if (aValue instanceof JSONObject && bValue instanceof JSONObject) {
                if (!isJsonEqual(((JSONObject) aValue), ((JSONObject) bValue))) {
                    return false;
                }
            } else if (aValue instanceof JSONArray && bValue instanceof JSONArray) {
                if (!isJsonArrayEqual(((JSONArray) aValue), ((JSONArray) bValue))) {
                    return false;
                }
            } else if (aValue != null && !aValue.equals(bValue)) {
                return false;
            }
        }
        return true;
    }

    public static String md5(String text){
        try {
            MessageDigest hash = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text hashes according to
            // that charset.
            hash.update(text.getBytes());
            byte[] digest = hash.digest();
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF turns signed bytes into 0 to 255, and single digits are
                // zero-padded. For example, byte 0x0a becomes "0a", so the full digest is always
                // 32 hex characters.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    builder.append('0');
                }
                builder.append(hex);
            }
            // Keeps the 16 middle characters, indices 8 to 23, of the 32-character hex digest.
            return builder.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            BSSGLog.e("md5", e);
        }
        return "";
    }

    /**
     * The view's layout params must be MarginLayoutParams, or the cast throws ClassCastException.
     * The other three margins are kept, and requestLayout applies the change.
     */
    public static void setMarginRight(View view, int marginRightPx){
        ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, marginRightPx, layoutParams.bottomMargin);
        view.requestLayout();
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCommentTime(){
        // A new formatter is created per call because SimpleDateFormat is not thread-safe. The
        // result is a 14-digit local time (year, month, day, 24-hour time, minute, second) that
        // sorts correctly as text.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(new Date());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
