/*
 * Downloads remote assets to local files and reports results through
 * DownloadInterface.DownloadCallback. Each public start method builds one OkHttpDownloadTask per
 * URL, gives it a local path from FileUtil.generatePath plus id and type tags, and wraps the tasks
 * in a MultiDownloadTask with one worker thread. A listener adapter attached to each batch turns
 * its start, progress, failure and completion events into callback calls. Batches for single URLs
 * and template effects are registered in the static downloadCache when they start and removed when
 * they complete, so stopDownload can halt them and onNetWorkChange can restart them. Template
 * packages are renamed, unzipped and passed to CmsManager on TavHandlerThread before success is
 * posted to the main thread, while the other adapters call back on the thread that delivers
 * completion.
 */
package com.tencent.weishi.gamesdk.core.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.weishi.gamesdk.core.download.core.BaseDownloadTask;
import com.tencent.weishi.gamesdk.core.download.core.MultiDownloadListenerAdapter;
import com.tencent.weishi.gamesdk.core.download.core.OkHttpDownloadTask;
import com.tencent.weishi.gamesdk.core.log.Log;
import com.tencent.weishi.gamesdk.core.net.response.template.Effect;
import com.tencent.weishi.gamesdk.core.net.response.template.EffectWrapper;
import com.tencent.weishi.gamesdk.core.utils.CmsManager;
import com.tencent.weishi.gamesdk.core.utils.MD5Util;
import com.tencent.weishi.gamesdk.core.utils.NetworkUtil;
import com.tencent.weishi.gamesdk.core.utils.TavHandlerThread;
import com.tencent.weishi.gamesdk.core.utils.file.FileUtil;
import com.tencent.weishi.gamesdk.core.utils.file.IAssetManager;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 下载管理类
 */
public class TemplateDownloadManager implements NetworkUtil.NetWorkObserver {

    public static final String TAG = "MaterialResDownloadManager";

    private Handler mHandler;

    /**
     * Running batches, keyed by the URL they were started for; template batches use the package
     * URL as the key. Adapters write it in onStart and clear it in onComplete, and onNetWorkChange
     * reads it, each under the map's own monitor. It is static so the static nested adapters can
     * reach it. The keys are weak, so an entry can drop once that URL string is no longer
     * referenced elsewhere.
     */
    private static WeakHashMap<String, MultiDownloadTask> downloadCache;

    public static final String STR_ZIP = ".zip";
    public static final String STR_MP3 = ".mp3";
    public static final String STR_PAG = ".pag";
    public static final String STR_JPG = ".jpg";
    /**
     * Suffix of the file a template package is downloaded into; preOnComplete renames that file
     * and unzips the renamed copy.
     */
    public static final String STR_ZIP_TEMP = ".zip.tmp";
    /**
     * Suffix of a side file next to a downloaded image; the image adapters delete it once the
     * image itself exists.
     */
    public static final String STR_TEMP = ".temp";

    /**
     * Runs once, through SingleHolder. The handler is bound to the main looper, so anything posted
     * through runOnUiThread runs on the UI thread. The static cache is created here, so it exists
     * only after getInstance has been called.
     */
    private TemplateDownloadManager() {
        mHandler = new Handler(Looper.getMainLooper());
        downloadCache = new WeakHashMap<>();
    }

    /**
     * Holder idiom: the class initialiser runs on the first getInstance call, and
     * class-initialisation locking guarantees exactly one instance.
     */
    private static class SingleHolder {

        private static final TemplateDownloadManager INSTANCE = new TemplateDownloadManager();
    }

    public static TemplateDownloadManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Posts to the main-thread handler and returns at once; a null runnable is ignored instead of
     * being posted.
     */
    public synchronized void runOnUiThread(Runnable runnable) {
        if (runnable != null) {
            mHandler.post(runnable);
        }
    }

    /**
     * 使用主线程回调
     */
    public synchronized void callBackRunUiThread(DownloadInterface.DownloadCallback downloadCallback, ArrayList<DownloadInfo> successTaskList) {
        // Success is delivered later on the main thread. The null check runs when the runnable
        // executes, so a null callback simply produces no call.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadCallback != null) {
                    downloadCallback.onSuccess(successTaskList);
                }
            }
        });
    }

    /**
     * 停止所有的下载
     */
    public synchronized void stopDownload() {
        // Stops only the batches that have reached onStart and not yet been removed. Entries are
        // not removed here; removal happens only in the adapters' onComplete.
        if (downloadCache == null) {
            return;
        }
        for (Map.Entry<String, MultiDownloadTask> entry : downloadCache.entrySet()) {
            if (entry == null) {
                continue;
            }
            MultiDownloadTask multiDownloadTask = entry.getValue();
            if (multiDownloadTask != null) {
                multiDownloadTask.stop();
            }
        }
    }

    /**
     * 下载pag
     */
    public synchronized void startDownloadPag(final String otherUrl, final DownloadInterface.DownloadCallback downloadCallback) {
        // An empty URL returns with no callback at all, so the caller receives neither success nor
        // error.
        if (TextUtils.isEmpty(otherUrl)) {
            return;
        }
        List<BaseDownloadTask> downloadTaskList = new ArrayList<>();
        BaseDownloadTask downloadTask = new OkHttpDownloadTask();
        downloadTask.setDownloadUrl(otherUrl);
        // The asset id comes from the URL's MD5 plus the URL itself, so the same URL always maps
        // to the same .pag path and id tag. The path uses the template asset type, while the type
        // tag is ASSET_TYPE_PAG, which the adapter checks.
        String path = FileUtil.generatePath(IAssetManager.ASSET_TYPE_TEMPLATE,
                FileUtil.generateAssertId(MD5Util.toMD5(otherUrl), otherUrl), otherUrl, STR_PAG);
        downloadTask.setLocalFilePath(path);
        // One retry per task and one worker thread per batch; every start method in this class
        // uses the same settings.
        downloadTask.setMaxRetryCount(1);
        downloadTask.setTag(IAssetManager.DOWNLOAD_ASSET_ID_TAG, FileUtil.generateAssertId(MD5Util.toMD5(otherUrl), otherUrl));
        downloadTask.setTag(IAssetManager.DOWNLOAD_ASSET_TYPE_TAG, IAssetManager.ASSET_TYPE_PAG);
        downloadTaskList.add(downloadTask);
        final MultiDownloadTask multiDownloadTask = new MultiDownloadTask();
        multiDownloadTask.setMaxWorkingThreadCount(1);
        multiDownloadTask.setDownloadTaskList(downloadTaskList);
        // The batch is registered in downloadCache only when it actually starts, under the same
        // URL the adapter removes in onComplete. A second call with the same URL replaces the
        // earlier entry, so stopDownload can no longer reach the earlier batch.
        PagDownloadListenerCallBackAdapter adapter = new PagDownloadListenerCallBackAdapter(otherUrl, downloadCallback) {
            @Override
            public void onStart() {
                super.onStart();
                // Locked on the map itself rather than on the manager, matching the locking in
                // onNetWorkChange and the adapters' onComplete.
                synchronized (downloadCache) {
                    downloadCache.put(otherUrl, multiDownloadTask);
                }
            }
        };
        multiDownloadTask.setMulitDownloadListener(adapter);
        multiDownloadTask.start();
    }

    /**
     * Follows the same flow as startDownloadPag, but the file goes to the image directory with a
     * .jpg suffix and is tagged ASSET_TYPE_IMG, which ImgDownloadListenerCallBackAdapter requires
     * before reporting.
     */
    public synchronized void startDownloadPic(final String otherUrl, final DownloadInterface.DownloadCallback downloadCallback) {
        if (TextUtils.isEmpty(otherUrl)) {
            return;
        }
        List<BaseDownloadTask> downloadTaskList = new ArrayList<>();
        BaseDownloadTask downloadTask = new OkHttpDownloadTask();
        downloadTask.setDownloadUrl(otherUrl);
        String path = FileUtil.generatePath(IAssetManager.ASSET_TYPE_IMG,
                FileUtil.generateAssertId(MD5Util.toMD5(otherUrl), otherUrl), otherUrl, STR_JPG);
        downloadTask.setLocalFilePath(path);
        downloadTask.setMaxRetryCount(1);
        downloadTask.setTag(IAssetManager.DOWNLOAD_ASSET_ID_TAG, FileUtil.generateAssertId(MD5Util.toMD5(otherUrl), otherUrl));
        downloadTask.setTag(IAssetManager.DOWNLOAD_ASSET_TYPE_TAG, IAssetManager.ASSET_TYPE_IMG);
        downloadTaskList.add(downloadTask);
        final MultiDownloadTask multiDownloadTask = new MultiDownloadTask();
        multiDownloadTask.setMaxWorkingThreadCount(1);
        multiDownloadTask.setDownloadTaskList(downloadTaskList);
        ImgDownloadListenerCallBackAdapter adapter = new ImgDownloadListenerCallBackAdapter(otherUrl, downloadCallback) {
            @Override
            public void onStart() {
                super.onStart();
                synchronized (downloadCache) {
                    downloadCache.put(otherUrl, multiDownloadTask);
                }
            }
        };
        multiDownloadTask.setMulitDownloadListener(adapter);
        multiDownloadTask.start();
    }

    /**
     * 下载图片集合
     */
    public synchronized void startDownloadPics(List<String> imgUrlList, final DownloadInterface.DownloadCallback downloadCallback) {
        // A null or empty list is reported as success with a null list, synchronously on the
        // calling thread.
        if (imgUrlList == null || imgUrlList.isEmpty()) {
            if (downloadCallback != null) {
                downloadCallback.onSuccess(null);
            }
            return ;
        }
        int size = imgUrlList.size();
        List<BaseDownloadTask> downloadTaskList = new ArrayList<>(size);
        // Empty entries are skipped, so the batch can hold fewer tasks than the input list. The
        // reported list is built from what the batch passes to onComplete, not from the input.
        for (String otherUrl : imgUrlList) {
            if (TextUtils.isEmpty(otherUrl)) {
                continue;
            }
            BaseDownloadTask downloadTask = new OkHttpDownloadTask();
            downloadTask.setDownloadUrl(otherUrl);
            String path = FileUtil.generatePath(IAssetManager.ASSET_TYPE_IMG,
                    FileUtil.generateAssertId(MD5Util.toMD5(otherUrl), otherUrl), otherUrl, STR_JPG);
            downloadTask.setLocalFilePath(path);
            downloadTask.setMaxRetryCount(1);
            downloadTask.setTag(IAssetManager.DOWNLOAD_ASSET_ID_TAG, FileUtil.generateAssertId(MD5Util.toMD5(otherUrl), otherUrl));
            downloadTask.setTag(IAssetManager.DOWNLOAD_ASSET_TYPE_TAG, IAssetManager.ASSET_TYPE_IMG);
            downloadTaskList.add(downloadTask);
        }
        // Unlike the single-URL methods, this batch is never put into downloadCache, so
        // stopDownload and network-change restarts do not affect it.
        final MultiDownloadTask multiDownloadTask = new MultiDownloadTask();
        multiDownloadTask.setMaxWorkingThreadCount(1);
        multiDownloadTask.setDownloadTaskList(downloadTaskList);
        PicsDownloadListenerCallBackAdapter adapter = new PicsDownloadListenerCallBackAdapter(downloadCallback);
        multiDownloadTask.setMulitDownloadListener(adapter);
        multiDownloadTask.start();
    }

    /**
     * 开始下载
     *
     * @param data 数据
     * @param downloadCallback callback
     */
    public synchronized void startDownload(final EffectWrapper data, final DownloadInterface.DownloadCallback downloadCallback) {
        // data is dereferenced without a check, so callers must pass a non-null wrapper. The
        // checks run in order: a missing entity gives -1, then an empty package URL or an empty id
        // gives -2. Each error is reported synchronously on the calling thread.
        if (data.getEntity() == null) {
            if (downloadCallback != null) {
                downloadCallback.onError("effect null", -1);
            }
            return;
        }
        if (TextUtils.isEmpty(data.getEntity().getPackageUrl())) {
            if (downloadCallback != null) {
                downloadCallback.onError("effect download url null", -2);
            }
            return;
        }
        if (TextUtils.isEmpty(data.getEntity().id)) {
            if (downloadCallback != null) {
                downloadCallback.onError("effect id null", -2);
            }
            return;
        }
        // Existing resource info lets this call skip parts that are already present. A TEMPLATE
        // entry suppresses the package task and a MUSIC entry suppresses the music task; null
        // entries and other types are ignored.
        boolean hasSuc = false;
        boolean hasBgmSuc = false;
        ArrayList<DownloadInfo> sucList = data.getResourcesInfo();
        if (sucList != null && !sucList.isEmpty()) {
            for (DownloadInfo info : sucList) {
                if (info == null) {
                    continue;
                }
                if (info.type == IAssetManager.ASSET_TYPE_TEMPLATE) {
                    hasSuc = true;
                } else if (info.type == IAssetManager.ASSET_TYPE_MUSIC) {
                    hasBgmSuc = true;
                }
            }
        }
        final Effect entity = data.getEntity();
        List<BaseDownloadTask> downloadTaskList = new ArrayList<>();
        if (!hasSuc) {
            BaseDownloadTask downloadTask = new OkHttpDownloadTask();
            downloadTask.setDownloadUrl(data.getEntity().getPackageUrl());
            // The package id comes from the effect id and package URL, not from a URL hash as
            // elsewhere. The file is written to a .zip.tmp path that preOnComplete later renames
            // and unzips.
            String path = FileUtil.generatePath(IAssetManager.ASSET_TYPE_TEMPLATE,
                    FileUtil.generateAssertId(entity.id, entity.getPackageUrl()), entity.getPackageUrl(), STR_ZIP_TEMP);
            Log.i(TAG, "startDownload path = " + path);
            downloadTask.setLocalFilePath(path);
            downloadTask.setMaxRetryCount(1);
            downloadTask.setTag(IAssetManager.DOWNLOAD_ASSET_ID_TAG, FileUtil.generateAssertId(entity.id, entity.getPackageUrl()));
            downloadTask.setTag(IAssetManager.DOWNLOAD_ASSET_TYPE_TAG, IAssetManager.ASSET_TYPE_TEMPLATE);
            downloadTaskList.add(downloadTask);
        }
        String musicUrl = entity.bgm_url;
        // Music is fetched only when the effect has a bgm URL and no MUSIC entry exists yet. Its
        // id and path come from the URL's MD5, and the .mp3 is kept as downloaded.
        if (!TextUtils.isEmpty(musicUrl) && !hasBgmSuc) {
            BaseDownloadTask downloadTask = new OkHttpDownloadTask();
            downloadTask.setDownloadUrl(musicUrl);
            String path = FileUtil.generatePath(IAssetManager.ASSET_TYPE_MUSIC,
                    FileUtil.generateAssertId(MD5Util.toMD5(musicUrl), musicUrl), musicUrl, STR_MP3);
            downloadTask.setLocalFilePath(path);
            downloadTask.setMaxRetryCount(1);
            downloadTask.setTag(IAssetManager.DOWNLOAD_ASSET_ID_TAG, FileUtil.generateAssertId(MD5Util.toMD5(musicUrl), musicUrl));
            downloadTask.setTag(IAssetManager.DOWNLOAD_ASSET_TYPE_TAG, IAssetManager.ASSET_TYPE_MUSIC);
            downloadTaskList.add(downloadTask);
        }
        // Example: if the resources already hold a TEMPLATE entry and bgm_url is empty, no task is
        // added. The existing list is then returned through onSuccess at once, on the caller's
        // thread, with no download.
        if (!downloadTaskList.isEmpty()) {
            final MultiDownloadTask multiDownloadTask = new MultiDownloadTask();
            multiDownloadTask.setMaxWorkingThreadCount(1);
            multiDownloadTask.setDownloadTaskList(downloadTaskList);
            MultiDownloadListenerCallBackAdapter adapter = new MultiDownloadListenerCallBackAdapter(data, downloadCallback) {
                @Override
                public void onStart() {
                    // super first forwards onStart to the callback, so the batch is registered
                    // only after the caller has been notified.
                    super.onStart();
                    synchronized (downloadCache) {
                        // Keyed by the package URL even when the batch holds only the music task,
                        // matching the key removed in onComplete.
                        downloadCache.put(entity.getPackageUrl(), multiDownloadTask);
                    }
                }
            };
            multiDownloadTask.setMulitDownloadListener(adapter);
            multiDownloadTask.start();
        } else {
            if (downloadCallback != null) {
                downloadCallback.onSuccess(sucList);
            }
        }
    }

    /**
     * Reacts to network changes. A snapshot of the registered batches is taken under the map's
     * lock. Then, when the new type is 2G, 3G, 4G or Wi-Fi, each batch is stopped, reset and
     * started again; any other type leaves them untouched.
     */
    @Override
    public void onNetWorkChange(int netWorkType) {
        List<MultiDownloadTask> tasks;
        synchronized (downloadCache) {
            if (downloadCache.isEmpty()) {
                return;
            }
            // Copying the values avoids iterating the live map while the restarts run, since the
            // adapters write to it from their callbacks.
            tasks = new ArrayList<>(downloadCache.values());
        }
        if (netWorkType == NetworkUtil.GROUP_NETTYPE_2g
                || netWorkType == NetworkUtil.GROUP_NETTYPE_3g
                || netWorkType == NetworkUtil.GROUP_NETTYPE_4g
                || netWorkType == NetworkUtil.GROUP_NETTYPE_WIFI) {
            //重新开始所有的下载任务
            for (MultiDownloadTask multiDownloadTask : tasks) {
                // Each batch is restarted inside its own try, so one failing restart does not skip
                // the rest; the exception is only printed.
                try {
                    if (multiDownloadTask != null) {
                        multiDownloadTask.stop();
                        multiDownloadTask.reset();
                        multiDownloadTask.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Listener for template batches: it forwards start and progress and reports failures as -3. On
     * completion it unregisters the batch, then processes the downloaded files on TavHandlerThread
     * before any success is posted.
     */
    private static class MultiDownloadListenerCallBackAdapter extends MultiDownloadListenerAdapter {

        /**
         * Soft reference, so the callback can be cleared under memory pressure; every event checks
         * for null and is dropped when the callback is gone.
         */
        private SoftReference<DownloadInterface.DownloadCallback> callbackReference;
        public EffectWrapper data;

        private MultiDownloadListenerCallBackAdapter(EffectWrapper data, DownloadInterface.DownloadCallback downloadCallback) {
            this.data = data;
            this.callbackReference = new SoftReference<>(downloadCallback);
        }

        /**
         * Builds the DownloadInfo list from the completed tasks and decides whether to post
         * success. needCallback records that some task was handled; cmsPending records that
         * CmsManager returned false for a package. When cmsPending is set, this method posts
         * nothing.
         */
        private void preOnComplete(final List<BaseDownloadTask> successTaskList) {
            final DownloadInterface.DownloadCallback downloadCallback = callbackReference.get();
            if (downloadCallback == null) {
                return;
            }
            Log.i(TAG, "onComplete downloadCallback");
            ArrayList<DownloadInfo> list = new ArrayList<>();
            boolean needCallback = false;
            boolean cmsPending = false;
            // Example: a package task with downLoadCmsFile false plus a music task sets both
            // flags, so nothing is posted here. A missing package file plus a music task gives
            // needCallback true and cmsPending false, so the list is posted with only the music
            // entry.
            for (BaseDownloadTask task : successTaskList) {
                Object idTag = task.getTag(IAssetManager.DOWNLOAD_ASSET_ID_TAG);
                // Every task built in this class sets both tags, so the unboxing cast always finds
                // an Integer.
                int typeTag = (int) task.getTag(IAssetManager.DOWNLOAD_ASSET_TYPE_TAG);
                if (typeTag == IAssetManager.ASSET_TYPE_TEMPLATE) {
                    //进行解压缩
                    File file = new File(task.getLocalFilePath());
                    Log.i(TAG, "onComplete local path = " + task.getLocalFilePath());
                    // When the downloaded zip is missing, it is skipped and the remaining tasks are
                    // still processed.
                    if (!file.exists()) {
                        needCallback = true;
                        continue;
                    }
                    // The renamed path, not the .tmp file, is what gets unzipped; the .tmp file is
                    // then deleted.
                    String path = FileUtil.renameFile(file);
                    Log.i(TAG, "onComplete path = " + path);
                    //删除旧文件
                    file.delete();
                    String unzipPath = FileUtil.unZip(path);
                    Log.i(TAG, "onComplete unzipFileDir = " + unzipPath);
                    // An empty unzip result adds no entry, but the CMS step below still runs with
                    // that empty path.
                    if (!TextUtils.isEmpty(unzipPath)) {
                        list.add(new DownloadInfo(idTag + "", typeTag, unzipPath));
                    }
                    Log.i(TAG, "onComplete local unzipFileDir path = " + unzipPath);
                    // CmsManager receives the same callback and list that this method would
                    // otherwise post.
                    boolean download = CmsManager.getInstance().downLoadCmsFile(unzipPath, downloadCallback, list);
                    Log.appenderFlush(false);
                    // A success callback is requested for the package only when downLoadCmsFile
                    // returns true. Otherwise the CMS step posts it once its images are in.
                    if (download) {
                        needCallback = true;
                    } else {
                        cmsPending = true;
                    }
                } else if (typeTag == IAssetManager.ASSET_TYPE_MUSIC) {
                    // A missing mp3 adds no entry but still marks a callback as due, so success
                    // can arrive without the music file.
                    File file = new File(task.getLocalFilePath());
                    if (file.exists()) {
                        list.add(new DownloadInfo(idTag + "", typeTag, task.getLocalFilePath()));
                    }
                    // Each branch only marks that a success callback is due. It is posted once
                    // after all tasks are processed.
                    needCallback = true;
                }
            }
            // Posted through the manager so onSuccess runs on the main thread, unlike the other
            // adapters in this class.
            if (needCallback && !cmsPending) {
                TemplateDownloadManager.getInstance().callBackRunUiThread(downloadCallback, list);
            }
        }

        @Override
        public void onComplete(final List<BaseDownloadTask> successTaskList) {
            super.onComplete(successTaskList);
            Log.i(TAG, "startDownload onComplete successTaskList = " + successTaskList);

            final Effect entity = data.getEntity();
            //移除任务
            synchronized (downloadCache) {
                // Removes the key that the anonymous onStart put: the effect's package URL.
                downloadCache.remove(entity.getPackageUrl());
            }

            // Unzipping and the CMS step run on TavHandlerThread, so onComplete returns without
            // doing that file work itself.
            TavHandlerThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    preOnComplete(successTaskList);
                }
            });
        }

        @Override
        public void onProgress(float progress) {
            super.onProgress(progress);
            // Progress is forwarded on whatever thread the batch reports it from.
            DownloadInterface.DownloadCallback downloadCallback = callbackReference.get();
            if (downloadCallback != null) {
                downloadCallback.onProgress(progress);
            }
        }

        @Override
        public void onFailure(Exception exception) {
            super.onFailure(exception);
            Log.appenderFlush(false);
            DownloadInterface.DownloadCallback downloadCallback = callbackReference.get();
            if (downloadCallback != null) {
                // Failures are reported as -3 with the exception message, or "error null" when no
                // exception is given. The batch is not removed from downloadCache here.
                downloadCallback.onError(exception != null ? exception.getMessage() : "error null", -3);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            DownloadInterface.DownloadCallback downloadCallback = callbackReference.get();
            if (downloadCallback != null) {
                downloadCallback.onStart();
            }
        }
    }

    /**
     * Listener for a single .pag download. On completion it unregisters the URL and reports only
     * the first successful task, since the batch holds one task.
     */
    private static class PagDownloadListenerCallBackAdapter extends MultiDownloadListenerAdapter {

        private SoftReference<DownloadInterface.DownloadCallback> callbackReference;
        private String otherUrl;

        private PagDownloadListenerCallBackAdapter(String otherUrl, DownloadInterface.DownloadCallback downloadCallback) {
            this.otherUrl = otherUrl;
            this.callbackReference = new SoftReference<DownloadInterface.DownloadCallback>(downloadCallback);
        }

        @Override
        public void onComplete(final List<BaseDownloadTask> successTaskList) {
            super.onComplete(successTaskList);
            //移除任务
            synchronized (downloadCache) {
                downloadCache.remove(otherUrl);
            }

            // A null or empty success list produces no callback at all, neither success nor error.
            if (successTaskList != null && !successTaskList.isEmpty()) {
                BaseDownloadTask task = successTaskList.get(0);
                Object idTag = task.getTag(IAssetManager.DOWNLOAD_ASSET_ID_TAG);
                int typeTag = (int) task.getTag(IAssetManager.DOWNLOAD_ASSET_TYPE_TAG);
                Log.i(TAG, "pag onComplete idTag = " + idTag + " typeTag = " + typeTag
                        + " local path = " + task.getLocalFilePath());
                // A task with any other type tag is ignored without a callback.
                if (typeTag == IAssetManager.ASSET_TYPE_PAG) {
                    File file = new File(task.getLocalFilePath());
                    if (file.exists()) {
                        Log.i(TAG, "pag onComplete pag file exsit");
                        DownloadInterface.DownloadCallback downloadCallback = callbackReference.get();
                        if (downloadCallback != null) {
                            ArrayList<DownloadInfo> list = new ArrayList<>();
                            list.add(new DownloadInfo(idTag + "", typeTag, task.getLocalFilePath()));
                            // onSuccess is called on whichever thread delivers completion, not
                            // posted to the main thread. Failures and a missing file are reported
                            // through onError.
                            downloadCallback.onSuccess(list);
                        }
                    } else {
                        DownloadInterface.DownloadCallback downloadCallback = callbackReference.get();
                        if (downloadCallback != null) {
                            downloadCallback.onError("file not exist", -3);
                        }
                    }
                }
                Log.appenderFlush(false);
            }
        }

        @Override
        public void onFailure(Exception exception) {
            super.onFailure(exception);
            DownloadInterface.DownloadCallback downloadCallback = callbackReference.get();
            if (downloadCallback != null) {
                downloadCallback.onError(exception != null ? exception.getMessage() : "error null", -3);
            }
        }
    }

    /**
     * Listener for startDownloadPic. It matches the .pag listener, and also removes a leftover
     * .temp file next to the image.
     */
    private static class ImgDownloadListenerCallBackAdapter extends MultiDownloadListenerAdapter {

        private SoftReference<DownloadInterface.DownloadCallback> callbackReference;
        private String otherUrl;

        private ImgDownloadListenerCallBackAdapter(String otherUrl, DownloadInterface.DownloadCallback downloadCallback) {
            this.otherUrl = otherUrl;
            this.callbackReference = new SoftReference<DownloadInterface.DownloadCallback>(downloadCallback);
        }

        @Override
        public void onComplete(final List<BaseDownloadTask> successTaskList) {
            super.onComplete(successTaskList);
            //移除任务
            synchronized (downloadCache) {
                downloadCache.remove(otherUrl);
            }

            if (successTaskList != null && !successTaskList.isEmpty()) {
                BaseDownloadTask task = successTaskList.get(0);
                Object idTag = task.getTag(IAssetManager.DOWNLOAD_ASSET_ID_TAG);
                int typeTag = (int) task.getTag(IAssetManager.DOWNLOAD_ASSET_TYPE_TAG);
                Log.i(TAG, "img onComplete idTag = " + idTag + " typeTag = " + typeTag
                        + " local path = " + task.getLocalFilePath());
                // Only tasks tagged 5, as set in startDownloadPic, are reported. A missing file
                // is reported through onError.
                if (typeTag == IAssetManager.ASSET_TYPE_IMG) {
                    File file = new File(task.getLocalFilePath());
                    if (file.exists()) {
                        // The image is confirmed present, so the side .temp file is removed; a
                        // failed delete is ignored.
                        File tmp = new File(task.getLocalFilePath() + STR_TEMP);
                        if (tmp.exists()) {
                            tmp.delete();
                        }
                        Log.i(TAG, "img onComplete pag file exsit");
                        DownloadInterface.DownloadCallback downloadCallback = callbackReference.get();
                        if (downloadCallback != null) {
                            ArrayList<DownloadInfo> list = new ArrayList<>();
                            list.add(new DownloadInfo(idTag + "", typeTag, task.getLocalFilePath()));
                            downloadCallback.onSuccess(list);
                        }
                    } else {
                        DownloadInterface.DownloadCallback downloadCallback = callbackReference.get();
                        if (downloadCallback != null) {
                            downloadCallback.onError("file not exist", -3);
                        }
                    }
                }
                Log.appenderFlush(false);
            }
        }

        @Override
        public void onFailure(Exception exception) {
            super.onFailure(exception);
            DownloadInterface.DownloadCallback downloadCallback = callbackReference.get();
            if (downloadCallback != null) {
                downloadCallback.onError(exception != null ? exception.getMessage() : "error null", -3);
            }
        }
    }

    /**
     * Listener for startDownloadPics: it forwards start and progress and reports the whole batch
     * in one onSuccess call. It never touches downloadCache, because startDownloadPics never
     * registers the batch.
     */
    private static class PicsDownloadListenerCallBackAdapter extends MultiDownloadListenerAdapter {

        private SoftReference<DownloadInterface.DownloadCallback> callbackReference;

        private PicsDownloadListenerCallBackAdapter(DownloadInterface.DownloadCallback downloadCallback) {
            this.callbackReference = new SoftReference<DownloadInterface.DownloadCallback>(downloadCallback);
        }

        @Override
        public void onStart() {
            super.onStart();
            DownloadInterface.DownloadCallback downloadCallback = callbackReference.get();
            if (downloadCallback != null) {
                downloadCallback.onStart();
            }
        }

        @Override
        public void onProgress(float progress) {
            super.onProgress(progress);
            DownloadInterface.DownloadCallback downloadCallback = callbackReference.get();
            if (downloadCallback != null) {
                downloadCallback.onProgress(progress);
            }
        }

        @Override
        public void onFailure(Exception exception) {
            super.onFailure(exception);
            DownloadInterface.DownloadCallback downloadCallback = callbackReference.get();
            if (downloadCallback != null) {
                downloadCallback.onError(exception.getMessage(), -3);
            }
        }

        @Override
        public void onComplete(final List<BaseDownloadTask> successTaskList) {
            super.onComplete(successTaskList);
            // A null or empty success list means no callback is made.
            if (successTaskList != null && !successTaskList.isEmpty()){
                int size = successTaskList.size();
                ArrayList<DownloadInfo> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    BaseDownloadTask task = successTaskList.get(i);
                    Object idTag = task.getTag(IAssetManager.DOWNLOAD_ASSET_ID_TAG);
                    int typeTag = (int) task.getTag(IAssetManager.DOWNLOAD_ASSET_TYPE_TAG);
                    Log.i(TAG, "img onComplete idTag = " + idTag + " typeTag = " + typeTag
                            + " local path = " + task.getLocalFilePath());
                    // Only the .temp cleanup depends on the type tag and on the file existing.
                    if (typeTag == IAssetManager.ASSET_TYPE_IMG) {
                        File file = new File(task.getLocalFilePath());
                        if (file.exists()) {
                            File tmp = new File(task.getLocalFilePath() + STR_TEMP);
                            if (tmp.exists()) {
                                tmp.delete();
                            }
                            Log.i(TAG, "img onComplete pag file exsit");
                        }
                    }
                    Log.appenderFlush(false);
                    // Each task is added whatever its type and whether or not its file exists.
                    // Example: two successful tasks, one image present and one missing, give a
                    // list of two entries.
                    list.add(new DownloadInfo(idTag + "", typeTag, task.getLocalFilePath()));
                }
                // onSuccess is called on the thread that delivers completion, not posted to the
                // main thread.
                DownloadInterface.DownloadCallback downloadCallback = callbackReference.get();
                if (downloadCallback != null) {
                    downloadCallback.onSuccess(list);
                }
            }
        }
    }
}
