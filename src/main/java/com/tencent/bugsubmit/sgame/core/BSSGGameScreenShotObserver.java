/*
 * Detects new screenshots and brings them into the bug-report flow. Detection starts on the media
 * content provider: each change to the external images table queries the newest row, and a row
 * added within the last 8 seconds is handled. If onChange finds five or more jobs in flight, the
 * content observer is swapped for FileObservers on the DCIM and Pictures Screenshots folders, and
 * nothing in this class switches back. Both paths put a candidate file through the same filters
 * (keyword in path, not seen before, still observing, jpg or png, exists), then copy it into the
 * screenshot directory, show the save toast, notify the AIDL user action and report an event. The
 * observing and permission flags are shared by the observer callbacks, the executor tasks, and
 * start and stop.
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
import android.provider.MediaStore;

import com.tencent.bugsubmit.sgame.IBSSGOnPermissionRequestAidlCallback;
import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.bean.BSSGReportEvent;
import com.tencent.bugsubmit.sgame.core.service.BSSGGameAidlService;
import com.tencent.bugsubmit.sgame.ui.floatview.BSSGAppSaveToast;
import com.tencent.bugsubmit.sgame.util.BSSGDirUtil;
import com.tencent.bugsubmit.sgame.util.BSSGGameUtil;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGReportUtil;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 截屏监听器
 * Content监听＋异常降级FileObserver
 */
public class BSSGGameScreenShotObserver {

    private static final String TAG = "BSSGScreenShotObserver";

    /**
     * Set only while the content path is registered; stopObserve nulls it, so a later start builds
     * a fresh observer.
     */
    private BSSGMediaContentObserver mMediaContentObserver;

    /**
     * Matched as substrings of the lower-cased file path, so a path ending in Screen_Shot_01.png
     * passes through "screen_shot".
     */
    private final String[] keywords = new String[]{
        "screenshot", "screen_shot", "screen-shot", "screen shot",
        "screencapture", "screen_capture", "screen-capture", "screen capture",
        "screencap", "screen_cap", "screen-cap", "screen cap"
    };

    /**
     * Paths already handled, which checkCallback uses to drop repeated notifications for the same
     * file; executor tasks read and write it.
     */
    private final CopyOnWriteArrayList<String> mCallbackPath = new CopyOnWriteArrayList<>();

    /**
     * <p>获取MediaContentDB的列：<br>
     * _id - 自增id
     * _data - 文件路径
     * date_added - 添加时间
     * </p>
     */
    private final String[] mMediaProjections = new String[]{
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.DATE_ADDED
    };

    /**
     * On the file path, only folders that exist when startObserve runs get a watcher; a folder
     * created later is not watched until the next start.
     */
    private final String[] mObservePath = new String[]{
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Screenshots/",
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Screenshots/"
    };

    /**
     * Watchers created by the file path; stopObserve stops each one and empties the list.
     */
    private final ArrayList<BSSGMediaFileObserver> mMediaObservers = new ArrayList<>();

    /**
     * Starts true and is set false only by changeToFileObserverLiveData, after which every
     * startObserve uses FileObservers instead of the content provider.
     */
    private boolean mUseContentObserver = true;

    /**
     * Guards startObserve against double registration and gates both observers and
     * handleMediaRowData, so events that arrive after stopObserve are ignored.
     */
    private boolean mIsObserving = false;

    /**
     * True while a permission request started by an observer is pending; new events are dropped
     * meanwhile, and the next content query reads it to skip the 8-second age limit.
     */
    private boolean mIsRequestingPermission = false;

    /**
     * Does nothing when already observing. mIsObserving is set before registering, so a failure in
     * either branch can reset it in the catch.
     */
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
            mIsObserving = true;
            if (mUseContentObserver) {
                mMediaContentObserver = new BSSGMediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mMediaContentObserver);
            } else {
                // Without mounted external storage the folders can't be watched, so the start is
                // abandoned and the flag reset.
                if (!Objects.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
                    mIsObserving = false;
                    return;
                }
                for (String path : mObservePath) {
                    File f = new File(path);
                    if (f.exists()) {
                        BSSGMediaFileObserver observer = new BSSGMediaFileObserver(path);
                        mMediaObservers.add(observer);
                        observer.startWatching();
                    }
                }
            }
        } catch (Exception e) {
            BSSGLog.e(e);
            mIsObserving = false;
        }
    }

    /**
     * Unregisters whichever path is active. The finally block runs even on the early return for a
     * missing context, so the flags and the watcher list are always cleared and a following
     * startObserve can register again.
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
                for (BSSGMediaFileObserver observer : mMediaObservers) {
                    observer.stopWatching();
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
     * Returns true when data was already handled; otherwise it records data and returns false.
     * Once the list holds 20 entries the five oldest are trimmed first, so 20 becomes 15 and the
     * add makes 16.
     */
    private boolean checkCallback(String data) {
        if (mCallbackPath.contains(data)) {
            return true;
        } else {
            if (mCallbackPath.size() >= 20) {
                mCallbackPath.subList(0, 5).clear();
            }
            mCallbackPath.add(data);
            return false;
        }
    }

    /**
     * A file counts as a screenshot only if it exists at this moment and its lower-cased path
     * contains one of the keywords; a file deleted between the event and this check is rejected.
     */
    private boolean checkScreenshot(File data) {
        if (!data.exists()) {
            return false;
        }
        String path = data.getPath().toLowerCase(Locale.getDefault());
        for (String keyword : keywords) {
            if (path.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the common executor after permission is granted. It reads and clears
     * mIsRequestingPermission first, so a change that had to wait for a permission dialog is
     * handled even if its row is older than the age limit.
     */
    private void handleScreenShotMediaContentChange(Uri uri) {
        boolean showToast = mIsRequestingPermission;
        mIsRequestingPermission = false;
        Cursor cursor = null;
        try {
            Context context = BSSGUtil.getGlobalContext();
            if (context == null) {
                return;
            }
            // 查询DB
            // Api 29以上，推荐使用Bundle的方式进行查询
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Both branches ask for a single row, the newest by date_added: on API 29 and up
                // through query-argument bundle keys, and below that by appending the limit to the
                // sort-order string.
                Bundle bundle = new Bundle();
                bundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{
                    MediaStore.Images.Media.DATE_ADDED
                });
                bundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                bundle.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                cursor = context.getContentResolver().query(uri, mMediaProjections, bundle, null);
            } else {
                cursor = context.getContentResolver()
                    .query(uri, mMediaProjections, null, null, MediaStore.Images.Media.DATE_ADDED + " desc" + " limit 1");
            }

            // A null cursor or an empty result means there is nothing to handle; the finally block
            // still closes any cursor that was returned.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            // Indices 1 and 2 of mMediaProjections are the file path column and the date-added
            // column.
            int dataCol = cursor.getColumnIndex(mMediaProjections[1]);
            int dateAddCol = cursor.getColumnIndex(mMediaProjections[2]);
            String data = cursor.getString(dataCol);
            long dateAdd = cursor.getLong(dateAddCol);
            long now = System.currentTimeMillis();
            // date_added can be in seconds while the clock is in milliseconds, so a value with
            // fewer digits than now is scaled by 1000; a 10-digit seconds value then compares
            // correctly with a 13-digit millisecond clock.
            if (String.valueOf(dateAdd).length() < String.valueOf(now).length()) {
                dateAdd *= 1000L;
            }
            BSSGLog.i(TAG, "now=" + now + " createTime=" + dateAdd + "data=" + data);
            // A row is handled when it is under 8000 ms old or a permission wait was pending, and
            // only if its time is before now: a row added 5000 ms ago passes, while one added 9000
            // ms ago is skipped unless the flag was set.
            if ((showToast || (now - dateAdd < 8000))) {
                if (now > dateAdd) {
                    handleMediaRowData(data);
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
     * Applies the checks in order (keyword, duplicate, observing, extension and existence) and
     * imports the file only when all of them pass. Failures after the extension check show the
     * failed-screenshot toast; earlier failures show nothing.
     */
    private void handleMediaRowData(String data) {
        File f = new File(data);
        boolean isValid = checkScreenshot(f);
        BSSGLog.i(TAG, "isValid=" + isValid);
        if (isValid) {
            // check is true for a path not seen before; checkCallback records the path as a side
            // effect, so the path counts as handled even if the import below fails.
            boolean check = !checkCallback(data);
            BSSGLog.i(TAG, "checkCallback=" + check);
            if (check) {
                // 通过前两层校检
                if (mIsObserving) {
                    BSSGLog.i(TAG, "data=" + data);
                    // Only paths ending in jpg or png are imported, and the match is
                    // case-sensitive.
                    if ((data.endsWith("jpg") || data.endsWith("png")) && f.exists()) {
                        String fileName = BSSGDirUtil.createImageName();
                        Context context = BSSGUtil.getGlobalContext();
                        if (context == null) {
                            BSSGUtil.showToast(R.string.bssg_get_screenshot_failed);
                            return;
                        }
                        // The file is copied into the screenshot directory under a newly generated
                        // name, and the later steps work from the copy; the copy step is judged
                        // only by whether the copy exists afterwards.
                        File copyFile = new File(BSSGDirUtil.getScreenShotDir(context), fileName);
                        BSSGUtil.copyFile(f, copyFile);
                        if (copyFile.exists()) {
                            Uri sourceUri = BSSGUtil.fileToUri(copyFile);
                            if (sourceUri != null) {
                                // The last constructor argument is the generated name cut at its
                                // last dot.
                                BSSGMedia media = new BSSGMedia(sourceUri.toString(), BSSGMedia.TYPE_IMAGE, "", fileName.substring(0, fileName.lastIndexOf(".")));
                                ArrayList<BSSGMedia> mediaList = new ArrayList<>();
                                mediaList.add(media);
                                BSSGAppSaveToast.launch(mediaList, 3);
                                BSSGGameAidlService.userAction.onScreenshotTrigger(media.getSourceFileNameWithOutSuffix());
                                // The report event carries a fixed source label and the size of
                                // the copy in bytes as a string.
                                HashMap map = new HashMap<>();
                                map.put(BSSGReportUtil.REPORT_KEY_PREFIX + "ScreenshotFrom", "\u7cfb\u7edf");
                                map.put(BSSGReportUtil.REPORT_KEY_PREFIX + "ScreenshotSize", String.valueOf(copyFile.length()));
                                BSSGReportUtil.report(new BSSGReportEvent("ScreenshotAction", map));
                            } else {
                                BSSGUtil.showToast(R.string.bssg_get_screenshot_failed);
                            }
                        } else {
                            BSSGUtil.showToast(R.string.bssg_get_screenshot_failed);
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives change notifications for the external images table and turns each one into a
     * permission-checked query on the common executor.
     */
    private class BSSGMediaContentObserver extends ContentObserver {

        /**
         * Raised before each permission request and lowered right after checkPermissionsAndDo
         * returns; a value of 5 or more on entry makes onChange switch to file observing instead.
         */
        private int runningJobs = 0;

        private final Uri mContentUri;

        public BSSGMediaContentObserver(Uri contentUri) {
            super(null);
            mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // When checkNecessaryPermissions returns true, observing is stopped and this change is
            // dropped.
            if (BSSGUtil.checkNecessaryPermissions()) {
                stopObserve();
                return;
            }
            // Changes are ignored after a stop and while a permission request is pending.
            if (mIsObserving && !mIsRequestingPermission) {
                if (runningJobs >= 5) {
                    changeToFileObserverLiveData();
                    return;
                }
                runningJobs++;
                // The flag is set only when the check returns false here; the granted path leaves
                // it set for handleScreenShotMediaContentChange to read and clear, while a denial
                // clears it.
                if (!BSSGUtil.checkNecessaryPermissions()) {
                    mIsRequestingPermission = true;
                }
                BSSGGameUtil.checkPermissionsAndDo(BSSGUtil.getPermissions(), new IBSSGOnPermissionRequestAidlCallback.Stub() {
                    @Override
                    public void onGranted() {
                        BSSGUtil.commonExecutors.execute(() -> handleScreenShotMediaContentChange(mContentUri));
                    }

                    @Override
                    public void onDenied() {
                        mIsRequestingPermission = false;
                    }
                });
                runningJobs--;
            }
        }
    }

    /**
     * Fallback watcher for one Screenshots folder; after CLOSE_WRITE and a permission check it
     * imports the file that was written.
     */
    private class BSSGMediaFileObserver extends FileObserver {

        /**
         * The watched folder, joined with the event's relative name to form the file path.
         */
        private final String mDir;

        public BSSGMediaFileObserver(String path) {
            // All events are delivered, but only CLOSE_WRITE is acted on. The path argument is relative
            // to mDir.
            super(path, FileObserver.ALL_EVENTS);
            mDir = path;
        }

        @Override
        public void onEvent(int event, String path) {
            if (BSSGUtil.checkNecessaryPermissions()) {
                stopObserve();
                return;
            }
            // Events that carry no name have no file to check and are skipped.
            if (path == null) {
                return;
            }
            if (mIsObserving && !mIsRequestingPermission) {
                if (event == FileObserver.CLOSE_WRITE) {
                    if (!BSSGUtil.checkNecessaryPermissions()) {
                        mIsRequestingPermission = true;
                    }
                    BSSGGameUtil.checkPermissionsAndDo(BSSGUtil.getPermissions(), new IBSSGOnPermissionRequestAidlCallback.Stub() {
                        @Override
                        public void onGranted() {
                            // Unlike the content path, the flag is cleared as soon as permission
                            // is granted.
                            mIsRequestingPermission = false;
                            BSSGUtil.commonExecutors.execute(() -> {
                                // The steps below mirror handleMediaRowData, except that the
                                // duplicate key is the joined path and not a path read from the
                                // provider.
                                File f = new File(mDir, path);
                                boolean isValid = checkScreenshot(f);
                                if (isValid) {
                                    boolean check = !checkCallback(f.getPath());
                                    if (check) {
                                        // 通过前两层校检
                                        if (mIsObserving) {
                                            if ((f.getAbsolutePath().endsWith("jpg") || f.getAbsolutePath().endsWith("png")) && f.exists()) {
                                                String fileName = BSSGDirUtil.createImageName();
                                                Context context = BSSGUtil.getGlobalContext();
                                                if (context == null) {
                                                    BSSGUtil.showToast(R.string.bssg_get_screenshot_failed);
                                                    return;
                                                }
                                                File copyFile = new File(BSSGDirUtil.getScreenShotDir(context), fileName);
                                                BSSGUtil.copyFile(f, copyFile);
                                                if (copyFile.exists()) {
                                                    Uri sourceUri = BSSGUtil.fileToUri(copyFile);
                                                    if (sourceUri != null) {
                                                        BSSGMedia media = new BSSGMedia(sourceUri.toString(), BSSGMedia.TYPE_IMAGE, "", fileName.substring(0, fileName.lastIndexOf(".")));
                                                        ArrayList<BSSGMedia> mediaList = new ArrayList<>();
                                                        mediaList.add(media);
                                                        BSSGAppSaveToast.launch(mediaList, 3);
                                                        BSSGGameAidlService.userAction.onScreenshotTrigger(media.getSourceFileNameWithOutSuffix());
                                                        HashMap map = new HashMap<>();
                                                        map.put(BSSGReportUtil.REPORT_KEY_PREFIX + "ScreenshotFrom", "\u7cfb\u7edf");
                                                        map.put(BSSGReportUtil.REPORT_KEY_PREFIX + "ScreenshotSize", String.valueOf(copyFile.length()));
                                                        BSSGReportUtil.report(new BSSGReportEvent("ScreenshotAction", map));
                                                    } else {
                                                        BSSGUtil.showToast(R.string.bssg_get_screenshot_failed);
                                                    }
                                                } else {
                                                    BSSGUtil.showToast(R.string.bssg_get_screenshot_failed);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onDenied() {
                            mIsRequestingPermission = false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Switches once from the content observer to FileObservers; later calls return at once because
     * the flag is already false. Stopping first unregisters the content observer while
     * mUseContentObserver still selects that branch, and only then is the mode flipped and
     * observation restarted.
     */
    private void changeToFileObserverLiveData() {
        if (!mUseContentObserver) {
            return;
        }
        stopObserve();
        mUseContentObserver = false;
        startObserve();
    }
}
