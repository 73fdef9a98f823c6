/*
 * Watches for screenshots taken by the system and copies each new one into the app's screenshot
 * directory, then shows a save toast, notifies the core service and reports an event. It has two
 * detection modes. The default is a MediaStore content observer that queries the newest image row
 * on every change. The other is a FileObserver on the DCIM and Pictures Screenshots folders,
 * switched to for good once five content queries are in flight at the same time. Both modes share
 * one pipeline: a path keyword filter, de-duplication against a bounded list of recent paths, and
 * a one-second-delayed copy posted to the main thread, all gated by mIsObserving.
 */
package com.tencent.bugsubmit.sgame.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.bean.BSSGReportEvent;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.floatview.BSSGSaveToastView;
import com.tencent.bugsubmit.sgame.util.BSSGDirUtil;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGReportUtil;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class BSSGScreenShotObserver {
    private static final String                  TAG              = "BSSGScreenShotObserver";
    /**
     * Matched as substrings of the whole lowercased path, so a folder name such as "Screenshots"
     * is enough for any file inside it to pass.
     */
    private final        String[]                keywords         = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };
    /**
     * Paths already handled, trimmed by checkCallback; it is written from executor threads, hence
     * the concurrent list plus the synchronized method.
     */
    private final        CopyOnWriteArrayList<String> mCallbackPath    = new CopyOnWriteArrayList<>();
    /**
     * Read by position in handleScreenShotMediaContentChange, where index 1 is DATA and index 2 is
     * DATE_ADDED, so the order must stay; _ID is requested but not read.
     */
    private final        String[]                mMediaProjections= {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED
    };
    /**
     * Used only in file-observer mode; a folder that does not exist when observing starts is
     * skipped and is not watched later.
     */
    private final        String[]                mObservePath     = {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + "Screenshots/",
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + "Screenshots/",
    };
    private final        ArrayList<BSSGMediaFileObserver> mMediaObservers  = new ArrayList<>();
    private              BSSGMediaContentObserver mMediaContentObserver    = null;
    /**
     * Starts true and is set to false only by changeToFileObserverLiveData; nothing here sets it
     * back.
     */
    private              boolean                 mUseContentObserver=  true;
    /**
     * Checked by both observers and before a copy is posted, so events that arrive after
     * stopObserve are dropped.
     */
    private              boolean                 mIsObserving               = false;
    /**
     * Bound to the main looper, so the delayed copy, toast and report all run on the UI thread.
     */
    private final        Handler                 mHandler                   = new Handler(Looper.getMainLooper());

    public void startObserve() {
        if (mIsObserving) {
            return;
        }
        stopObserve();
        try {
            Context context = BSSGUtil.getGlobalContext();
            if (context == null) {
                return;
            }
            // Set before registering so the first callback already sees observing as on; the catch
            // clears it again if registration throws.
            mIsObserving = true;
            if (mUseContentObserver) {
                mMediaContentObserver = new BSSGMediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Passing true also delivers changes on descendant URIs of the images collection.
                context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mMediaContentObserver);
            } else {
                // File mode watches nothing unless external storage is mounted, and in that case
                // the flag is cleared so a later start can retry.
                if (Objects.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
                    for (String path : mObservePath) {
                        File file = new File(path);
                        if (file.exists()) {
                            BSSGMediaFileObserver mediaFileObserver = new BSSGMediaFileObserver(path);
                            mMediaObservers.add(mediaFileObserver);
                            mediaFileObserver.startWatching();
                        }
                    }
                } else {
                    mIsObserving = false;
                }
            }
        } catch (Exception e) {
            BSSGLog.e(e);
            mIsObserving = false;
        }
    }

    /**
     * The finally block resets the flag and drops observer references on every exit, including the
     * early return when the context is null.
     */
    public void stopObserve() {
        if (!mIsObserving) {
            return;
        }
        try {
            Context context = BSSGUtil.getGlobalContext();
            if (context == null) {
                return;
            }
            if (mUseContentObserver && mMediaContentObserver != null) {
                context.getContentResolver().unregisterContentObserver(mMediaContentObserver);
            } else {
                for (BSSGMediaFileObserver mediaFileObserver : mMediaObservers) {
                    mediaFileObserver.stopWatching();
                }
            }
        } catch (Exception e) {
            BSSGLog.e(e);
        } finally {
            mIsObserving = false;
            mMediaContentObserver = null;
            mMediaObservers.clear();
        }
    }

    /**
     * Returns true when the path was already handled; otherwise records it and returns false. At
     * 20 entries the oldest 5 are removed before the add, so the list holds between 16 and 20
     * paths, e.g. 20 becomes 15 and then 16.
     */
    private synchronized boolean checkCallback(String path) {
        if (mCallbackPath.contains(path)) {
            return true;
        }
        if (mCallbackPath.size() >= 20) {
            List<String> removeList = mCallbackPath.subList(0, 5);
            removeList.clear();
        }
        mCallbackPath.add(path);
        return false;
    }

    /**
     * A path qualifies only if the file exists and its lowercased path contains any keyword;
     * lowercasing uses the default locale.
     */
    private boolean checkScreenshot(File file) {
        if (!file.exists()) {
            return false;
        }
        String path = file.getPath().toLowerCase(Locale.getDefault());
        for (String keyword : keywords) {
            if (path.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts query jobs still running on the executor so that a burst of media changes can trigger
     * the fallback to file observing.
     */
    private class BSSGMediaContentObserver extends ContentObserver {
        private int  runningJobs=  0;
        private final Uri mContentUri;

        public BSSGMediaContentObserver(Uri contentUri) {
            // With a null Handler, onChange runs on the thread that dispatches the change instead
            // of being posted to a looper.
            super(null);
            this.mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!BSSGUtil.checkNecessaryPermissions()) {
                return;
            }
            if (!mIsObserving) {
                return;
            }
            // At five or more unfinished queries the instance switches to file mode and this
            // change is not queried; the count is read outside the lock.
            if (runningJobs >= 5) {
                changeToFileObserverLiveData();
                return;
            }
            synchronized (this) {
                runningJobs++;
            }
            // The query runs off the calling thread, and the finally block decrements the counter
            // even if handling throws.
            BSSGUtil.commonExecutors.execute(() -> {
                try {
                    handleScreenShotMediaContentChange(mContentUri);
                } finally {
                    synchronized (BSSGMediaContentObserver.this) {
                        runningJobs--;
                    }
                }
            });
        }
    }

    /**
     * Fetches only the newest image row by DATE_ADDED. Q and later pass sort and limit as Bundle
     * query arguments, while older versions append "limit 1" to the sort clause.
     */
    private void handleScreenShotMediaContentChange(Uri contentUri) {
        Cursor cursor = null;
        try {
            Context context = BSSGUtil.getGlobalContext();
            if (context == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Bundle queryArgs = new Bundle();
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[] { MediaStore.Images.ImageColumns.DATE_ADDED });
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                cursor = context.getContentResolver().query(contentUri, mMediaProjections, queryArgs, null);
            } else {
                cursor = context.getContentResolver().query(contentUri, mMediaProjections, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1");
            }
            if (cursor != null && cursor.moveToFirst()) {
                int pathIndex = cursor.getColumnIndex(mMediaProjections[1]);
                int timeIndex = cursor.getColumnIndex(mMediaProjections[2]);
                String path = cursor.getString(pathIndex);
                long createTime = cursor.getLong(timeIndex);
                long now = System.currentTimeMillis();
                // DATE_ADDED may be in seconds while now is in milliseconds. A 10-digit value
                // against a 13-digit now has fewer digits, so it is multiplied by 1000 before the
                // two are compared.
                if (String.valueOf(createTime).length() < String.valueOf(now).length()) {
                    createTime = createTime * 1000;
                }
                BSSGLog.i(TAG, "now=" + now + " createTime=" + createTime + "data=" + path);
                // Accepts rows created within the last 8 seconds and strictly before now; for
                // example, now=20000 and createTime=15000 gives 5000 < 8000 and is handled, while
                // createTime equal to now is not.
                if ((now - createTime < 8 * 1000) && now > createTime) {
                    handleMediaRowData(path);
                }
            }
        } catch (Exception e) {
            BSSGLog.e(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Runs the shared filter chain for one DATA path: keyword match, first-seen check, still
     * observing, then a jpg or png suffix.
     */
    private void handleMediaRowData(String data) {
        File file = new File(data);
        boolean isValid = this.checkScreenshot(file);
        BSSGLog.i(TAG, "isValid=" + isValid);
        if (isValid) {
            boolean canCallback = !checkCallback(data);
            BSSGLog.i(TAG, "checkCallback=" + canCallback);
            if (canCallback && mIsObserving) {
                BSSGLog.i(TAG, "data=" + data);
                // The suffix check is case-sensitive on the raw path and requires the file to
                // still exist at this moment.
                if ((data.endsWith("jpg") || data.endsWith("png"))
                        && file.exists()) {
                    // After a one-second delay on the main thread, the source is copied; success
                    // is judged only by whether the destination file exists afterwards.
                    mHandler.postDelayed(() -> {
                        String screenshotName = BSSGDirUtil.createImageName();
                        Context context = BSSGUtil.getGlobalContext();
                        if (context == null) {
                            BSSGUtil.showToast(R.string.bssg_get_screenshot_failed);
                            return;
                        }
                        File saveFile = new File(BSSGDirUtil.getScreenShotDir(context), screenshotName);
                        BSSGUtil.copyFile(file, saveFile);
                        if (saveFile.exists()) {
                            Uri uri = BSSGUtil.fileToUri(saveFile);
                            if (uri != null) {
                                // The last argument is the generated name without its extension,
                                // e.g. "abc.jpg" becomes "abc", and the core service is given the
                                // same base name.
                                BSSGMedia media = new BSSGMedia(
                                        uri.toString(),
                                        BSSGMedia.TYPE_IMAGE,
                                        "",
                                        screenshotName.substring(0, screenshotName.lastIndexOf(".")));

                                ArrayList<BSSGMedia> mediaList = new ArrayList<>();
                                mediaList.add(media);
                                //显示截图保存提示
                                BSSGSaveToastView.launch(context, mediaList, BSSGSaveToastView.FROM_SYSTEM);
                                BSSGCoreService.onScreenshotTrigger(media.getSourceFileNameWithOutSuffix());

                                Map<String, String> params = new HashMap<>();
                                // The report tags the source with the label meaning system and
                                // records the copied file's size in bytes.
                                params.put(BSSGReportUtil.REPORT_KEY_PREFIX + "ScreenshotFrom", "系统");
                                params.put(BSSGReportUtil.REPORT_KEY_PREFIX + "ScreenshotSize", String.valueOf(saveFile.length()));
                                BSSGReportUtil.report(new BSSGReportEvent("ScreenshotAction", params));
                            } else {
                                // A missing context, a failed copy and a null URI all show the
                                // same failure toast.
                                BSSGUtil.showToast(R.string.bssg_get_screenshot_failed);
                            }
                        } else {
                            BSSGUtil.showToast(R.string.bssg_get_screenshot_failed);
                        }
                    }, 1000L);
                }
            }
        }
    }

    /**
     * Registers for every event on one directory but acts only on CREATE; mDir is kept to rebuild
     * full paths from the relative names it receives.
     */
    private class BSSGMediaFileObserver extends FileObserver {
        private final String mDir;

        public BSSGMediaFileObserver(String dir) {
            super(dir, FileObserver.ALL_EVENTS);
            this.mDir = dir;
        }

        @Override
        public void onEvent(int event, String path) {
            if (!BSSGUtil.checkNecessaryPermissions()) {
                return;
            }
            if (path == null) {
                return;
            }
            if (!mIsObserving) {
                return;
            }
            // The path passed in is relative to the watched directory, so it is joined with mDir
            // before any check.
            if (event == FileObserver.CREATE) {
                BSSGUtil.commonExecutors.execute(() -> {
                    File file = new File(mDir, path);
                    if (checkScreenshot(file)) {
                        // The de-duplication key here is file.getPath(), while content mode uses
                        // the DATA column; only one mode is active at a time.
                        boolean canCallback = !checkCallback(file.getPath());
                        if (canCallback && mIsObserving) {
                            if ((file.getAbsolutePath().endsWith("jpg") || file.getAbsolutePath().endsWith("png"))
                                    && file.exists()) {
                                // Runs the same delayed copy, toast, service notification and
                                // report as handleMediaRowData.
                                mHandler.postDelayed(() -> {
                                    String screenshotName = BSSGDirUtil.createImageName();
                                    Context context = BSSGUtil.getGlobalContext();
                                    if (context == null) {
                                        BSSGUtil.showToast(R.string.bssg_get_screenshot_failed);
                                        return;
                                    }
                                    File saveFile = new File(BSSGDirUtil.getScreenShotDir(context), screenshotName);
                                    BSSGUtil.copyFile(file, saveFile);
                                    if (saveFile.exists()) {
                                        Uri uri = BSSGUtil.fileToUri(saveFile);
                                        if (uri != null) {
                                            BSSGMedia media = new BSSGMedia(
                                                    uri.toString(),
                                                    BSSGMedia.TYPE_IMAGE,
                                                    "",
                                                    screenshotName.substring(0, screenshotName.lastIndexOf(".")));

                                            ArrayList<BSSGMedia> mediaList = new ArrayList<>();
                                            mediaList.add(media);
                                            //显示截图保存提示
                                            BSSGSaveToastView.launch(context, mediaList, BSSGSaveToastView.FROM_SYSTEM);
                                            BSSGCoreService.onScreenshotTrigger(media.getSourceFileNameWithOutSuffix());

                                            Map<String, String> params = new HashMap<>();
                                            params.put(BSSGReportUtil.REPORT_KEY_PREFIX + "ScreenshotFrom", "系统");
                                            params.put(BSSGReportUtil.REPORT_KEY_PREFIX + "ScreenshotSize", String.valueOf(saveFile.length()));
                                            BSSGReportUtil.report(new BSSGReportEvent("ScreenshotAction", params));
                                        } else {
                                            BSSGUtil.showToast(R.string.bssg_get_screenshot_failed);
                                        }
                                    } else {
                                        BSSGUtil.showToast(R.string.bssg_get_screenshot_failed);
                                    }
                                }, 1000L);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * One-way switch from content to file observing; the guard makes repeated triggers from queued
     * onChange calls do nothing. stopObserve must run before the flag flips, because it
     * unregisters the content observer only while mUseContentObserver is true, and startObserve
     * then reads the new flag to choose file mode.
     */
    private void changeToFileObserverLiveData() {
        if (!mUseContentObserver) {
            return;
        }
        this.stopObserve();
        mUseContentObserver = false;
        this.startObserve();
    }

}
