/*
 * Fetches a package descriptor from a server, decides whether the package must be downloaded, then
 * downloads, checks, copies and unzips it into a cache directory and records its details in shared
 * preferences. A request goes either through URLRequester, whose listener unwraps a "data" or
 * "result" field or parses a 302 body, or through a URL parsed directly; both paths end in
 * resolveRetString. For an NB descriptor, resolveRetString starts a background thread that builds
 * mServerPackageInfo and compares it with the package recorded in preferences. Download
 * completion, whether reported by the DownloadManager listener or found already done, leads to
 * onNBPackageDownloadSucc. getInstance must run first because it sets the static context that
 * preferences and the download manager rely on.
 */
package com.tencent.up.nb.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.up.nb.ParamManager;
import com.tencent.up.nb.common.FuncUtils;
import com.tencent.up.nb.common.TLog;
import com.tencent.up.nb.update.download.DownloadManager;
import com.tencent.up.nb.update.download.IDownloadManagerListener;
import com.tencent.up.nb.update.download.data.DownloadInfo;
import com.tencent.up.nb.update.download.storage.DownloadFileManager;
import com.tencent.up.nb.update.request.IURLRequestListener;
import com.tencent.up.nb.update.request.URLRequester;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 更新模块管理类 负责管理下载 缓存等
 */
public class UpdateManager implements IUpdateManager
{
    /**
     * Set only by the first getInstance call; a context passed to any later call is not stored.
     */
    public static Context context;
    private IUpdateListener mListener;
    private PackageInfo mServerPackageInfo;
    private PackageInfo mLocalPackageInfo;
    /**
     * Passed to the listener with every request result; it becomes false when a descriptor's
     * sdkType is not "1".
     */
    private boolean useNB = true;
    private String mCacheFileName = "";
    /**
     * Gates onDownloadResult: it stays false until setNeedDownloadResult(true), so by default
     * download results are not delivered.
     */
    private boolean needDownloadRet = false;
    /**
     * URL of the download in progress, or empty when none is running; it is cleared by
     * downloadCallback and by the deleted, failed and paused states.
     */
    private String mDownloadingUrl = "";

    public class PackageInfo
    {
        public String fileMD5;
        public String unzipMD5;
        public String versionNo;
        public String fileName;
        public String urlMD5;
        public String downloadUrl;
        @Override
        public boolean equals(Object obj)
        {
            // Identity is the URL MD5 alone. If this side's urlMD5 is empty, the result is false
            // for every argument, including the same object.
            return obj != null && !TextUtils.isEmpty(urlMD5) && urlMD5.equals(((PackageInfo)obj).urlMD5);
        }
    }

    protected static volatile UpdateManager mUpdateManager = null; // 单例

    /**
     * The first call creates the instance, stores the context and prunes stale package entries
     * before returning. Later calls return that same instance.
     */
    public static synchronized UpdateManager getInstance(Context appContext)
    {
        if (mUpdateManager == null)
        {
            synchronized (UpdateManager.class)
            {
                if (mUpdateManager == null)
                {
                    mUpdateManager = new UpdateManager();
                    context = appContext;
                    deleteOldPackage();
                }
            }
        }

        return mUpdateManager;
    }

    /**
     * Keeps only entries under the NB save root whose path contains the old or new URL MD5 from
     * preferences, and clears the rest. Example: old "a1" and new "b2" keep ".../a1" and ".../b2"
     * but clear ".../c3". If neither key is recorded, nothing is deleted.
     */
    private static void deleteOldPackage()
    {
        SharedPreferences pref = FuncUtils.getSharedPreferences(context);
        String oldUrlMD5 = pref.getString("PREF_NB_OLD_URL_MD5", "");
        String newUrlMD5 = pref.getString("PREF_NB_NEW_URL_MD5", "");
        if (TextUtils.isEmpty(oldUrlMD5) && TextUtils.isEmpty(newUrlMD5))
        {
            return;
        }

        File rootPath = new File(DownloadFileManager.getNBSavePathRootDir());
        File[] files = rootPath.listFiles();
        // listFiles returns null when the root does not exist or is not a directory.
        if (files == null)
        {
            return;
        }

        for (File file : files)
        {
            String path = file.getPath();
            // True when the path matches neither MD5; an empty MD5 counts as no match, so it
            // protects nothing.
            if ((TextUtils.isEmpty(oldUrlMD5) || !path.contains(oldUrlMD5))
                    && (TextUtils.isEmpty(newUrlMD5) || !path.contains(newUrlMD5)))
            {
                FuncUtils.clearFiles(file.getAbsolutePath());
            }
        }
    }

    /**
     * 请求nb包信息，内部实现包含下载
     */
    @Override
    public void requestNBPackage(String url, IUpdateListener listener)
    {
        TLog.d("NBUpdate", "开始请求NB包");
        mListener = listener;
        // A false return means the request could not be started, so failure is reported at once.
        // Otherwise the result arrives later through urlRequestListener.
        if (!URLRequester.getUrl(url, urlRequestListener))
        {
            TLog.d("NBUpdate", "getUrl 失败");
            requestCallback(false);
        }
    }

    /**
     * 直接下载nb包
     */
    @Override
    public void downloadNBPackage(String url, IUpdateListener listener)
    {
        TLog.d("NBUpdate", "开始请求NB包");
        mListener = listener;
        if (!TextUtils.isEmpty(url))
        {
            // The URL itself is turned into descriptor JSON and handled as if the server had sent
            // it. An empty URL or a null parse reports failure.
            JSONObject downloadJson = FuncUtils.parseUrlData(url);
            if (downloadJson != null)
            {
                resolveRetString(downloadJson.toString());
                return;
            }
        }

        TLog.d("NBUpdate", "downloadJson null");
        requestCallback(false);
    }

    @Override
    public void downloadNBPackage()
    {
        TLog.d("NBUpdate", "尝试下载NB包");
        // Depends on mServerPackageInfo, which is set by the background thread of an earlier
        // resolveRetString. If that thread has not run yet, a download failure is reported.
        if (mServerPackageInfo == null || TextUtils.isEmpty(mServerPackageInfo.downloadUrl) || TextUtils.isEmpty(mServerPackageInfo.fileName))
        {
            // 信息为空
            downloadCallback(false);
            return;
        }

        DownloadInfo info = DownloadManager.getInstance().queryDownloadInfo(mServerPackageInfo.downloadUrl);
        // When the download manager already holds a finished download for this URL, the download
        // is skipped and post-processing starts directly.
        if (info != null && info.mStatus == DownloadInfo.STATUS_SUCCEED)
        {
            TLog.d("NBUpdate", "包已存在");
            onNBPackageDownloadSucc(mServerPackageInfo.downloadUrl);
        }
        else
        {
            TLog.d("NBUpdate", "下载信息为空或包未下载成功，开始下载");
            downloadNBPackage(mServerPackageInfo.downloadUrl, mServerPackageInfo.fileName);
        }
    }

    @Override
    public void setNeedDownloadResult(boolean need)
    {
        this.needDownloadRet = need;
    }

    private void downloadNBPackage(String url, String storeName)
    {
        // Stops a second download of the URL already in progress; a different URL replaces the
        // tracked one.
        if (url.equals(mDownloadingUrl))
        {
            // 相同的包在下载中
            return;
        }

        mDownloadingUrl = url;
        TLog.d("NBUpdate", "下载nb包");
        if (!DownloadManager.getInstance().isInit())
        {
            // Initialised lazily with the static context from getInstance.
            DownloadManager.getInstance().init(context);
        }

        HashMap<String, String> headers = new HashMap<String, String>();

        int result = DownloadManager.getInstance().startDownload(url, 2, "resource/tm.android.unknown", storeName, headers);
        TLog.d("NBUpdate", "下载返回码 " + result);
        DownloadManager.getInstance().addDownloadListener(mDownloadListener);

        // startDownload can report an already finished file, which is post-processed at once, or
        // START_OK, after which the result arrives through mDownloadListener. Any other code
        // counts as failure, and downloadCallback also clears mDownloadingUrl.
        if (result == DownloadInfo.STATUS_SUCCEED)
        {
            onNBPackageDownloadSucc(url);
        }
        else if (result != DownloadManager.START_OK)
        {
            downloadCallback(false);
        }
    }

    // true 需要下载
    private boolean needDownloadPackage(PackageInfo newPackageInfo)
    {
        // Reloads mLocalPackageInfo from preferences; onNBPackageDownloadSucc later treats it as
        // the previous package. A download is needed unless the cached file is valid and its URL
        // MD5 equals the server's. Example: local urlMD5 "x", server URL hashing to "x", file
        // present with matching MD5 gives false.
        TLog.d("NBUpdate", "检查是否需要下载NB包");
        // 缓存有效时比较本地和服务下发包的url md5值
        mLocalPackageInfo = getLocalPackageInfo();
        if (checkCacheFileValid(mLocalPackageInfo))
        {
            return !mLocalPackageInfo.equals(newPackageInfo);
        }

        return true;
    }

    // true 缓存文件存在且MD5值一致或没有MD5
    private boolean checkCacheFileValid(PackageInfo packageInfo)
    {
        // Returns false for null info, a missing file or an MD5 mismatch. An empty recorded MD5 is
        // accepted without hashing, and any exception while hashing counts as invalid.
        TLog.d("NBUpdate", "检查缓存NB包是否正常");
        if (packageInfo == null)
        {
            return false;
        }

        String strFilePath = DownloadFileManager.getSaveFilePath(packageInfo.fileName);
        File nbcache = new File(strFilePath);
        if (!nbcache.exists())
        {
            TLog.d("NBUpdate", "文件不存在");
            return false;
        }

        if (TextUtils.isEmpty(packageInfo.fileMD5))
        {
            // 没有md5，认为包正常
            return true;
        }

        String md5;
        try
        {
            md5 = FuncUtils.getFileMD5(strFilePath);
            TLog.d("NBUpdate", "文件实际MD5 : " + md5);
            if (!TextUtils.isEmpty(md5) && md5.equals(packageInfo.fileMD5))
            {
                TLog.d("NBUpdate", "文件MD5一致");
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            TLog.d("NBUpdate", "发生异常");
            return false;
        }
    }

    private PackageInfo getLocalPackageInfo()
    {
        // Reads the keys of the current ("NEW") package. Keys never saved come back empty, so a
        // first run yields an empty urlMD5 that equals nothing.
        PackageInfo localInfo = new PackageInfo();
        SharedPreferences pref = FuncUtils.getSharedPreferences(context);
        localInfo.versionNo = pref.getString("PREF_NB_NEW_VERSION", "");
        localInfo.fileMD5 = pref.getString("PREF_NB_NEW_ZIP_MD5", "");
        localInfo.fileName = pref.getString("PREF_NB_NEW_FILENAME", "");
        localInfo.urlMD5 = pref.getString("PREF_NB_NEW_URL_MD5", "");
        mCacheFileName = localInfo.fileName;

        TLog.d("NBUpdate", "旧包 md5 " + localInfo.fileMD5 + " 版本号 " + localInfo.versionNo + " fileName " + localInfo.fileName);
        return localInfo;
    }

    private void resolveRetString(String retJson)
    {
        // Only sdkType "1" selects the NB package. Any other value stores the descriptor's url as
        // the H5 URL and reports useNB false.
        TLog.d("NBUpdate", "resolveRetString " + retJson);
        try
        {
            final JSONObject retObj = new JSONObject(retJson);
            final String usersdk = retObj.optString("sdkType");
            if (!"1".equals(usersdk))
            {
                ParamManager.setH5Url("" + retObj.optString("url"));
                useNB = false;
                requestCallback(false);
                return;
            }

            useNB = true;
            // Hashing and the download decision run off the caller's thread. Locking on the
            // instance means overlapping descriptors build and compare package info one at a time.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (UpdateManager.this)
                    {
                        try
                        {
                            String url = retObj.optString("url");
                            // Both the stored file name and urlMD5 come from the MD5 of the URL,
                            // so the same URL always maps to the same file and identity.
                            String storename = FuncUtils.getStringMD5(url) + ".zip";
                            mServerPackageInfo = new PackageInfo();
                            mServerPackageInfo.fileMD5 = retObj.optString("pack_md5");
                            mServerPackageInfo.versionNo = retObj.optString("version_no");
                            mServerPackageInfo.fileName = storename;
                            mServerPackageInfo.downloadUrl = url;
                            mServerPackageInfo.urlMD5 = FuncUtils.getStringMD5(url);
                            TLog.d("NBUpdate", "服务器新包 md5 " + mServerPackageInfo.fileMD5 + " 版本号 " + mServerPackageInfo.versionNo + " fileName " + storename);
                            // No download is started for an empty URL, even when the cache check
                            // asks for one.
                            if (needDownloadPackage(mServerPackageInfo) && !TextUtils.isEmpty(url))
                            {
                                downloadNBPackage(url, storename);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Every path through this method reports false here, including the NB path, which reaches
        // this line right after starting the thread and before the download decision completes.
        requestCallback(false);
    }


    /**
     * nb包下载成功处理逻辑
     */
    private void onNBPackageDownloadSucc(String url)
    {
        TLog.d("NBUpdate", "nb 包下载成功");

       // Completions are ignored unless they carry a file name and match the current server
       // package URL, so a finish for an earlier URL changes nothing.
       DownloadInfo downloadInfo = DownloadManager.getInstance().queryDownloadInfo(url);
        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.mFileName) || mServerPackageInfo == null || !url.equals(mServerPackageInfo.downloadUrl))
        {
            return;
        }

        // 文件复制到cache目录
        String srcFilePath = DownloadFileManager.getSaveFilePath(downloadInfo.mFileName);
        String unzipMD5;
        String fileMD5;
        PackageInfo newPackageInfo = new PackageInfo();
        // The zip copy goes into a cache directory keyed by the server URL MD5.
        String dstPath = DownloadFileManager.getNBCachePath(mServerPackageInfo.urlMD5) + File.separator + downloadInfo.mFileName;
        try
        {
            FuncUtils.copyFile(srcFilePath, dstPath);
            // The MD5 is taken from the downloaded source file after the copy.
            fileMD5 = FuncUtils.getFileMD5(srcFilePath);
        }
        catch (Exception e)
        {
            TLog.d("NBUpdate", "出现异常 e " + e.toString());
            downloadCallback(false);
            e.printStackTrace();
            return;
        }

        // An empty server MD5 skips this check; otherwise an empty or different computed MD5 fails
        // the download.
        if (!TextUtils.isEmpty(mServerPackageInfo.fileMD5) && (TextUtils.isEmpty(fileMD5) || !fileMD5.equals(mServerPackageInfo.fileMD5)))
        {
            TLog.d("NBUpdate", "MD5 值不一致");
            downloadCallback(false);
            return;
        }

        try
        {
            // Unzips into the same cache directory that holds the zip copy; unzipMD5 is computed
            // over that directory's unpacked files.
            FuncUtils.UnZipFolder(dstPath, DownloadFileManager.getNBCachePath(FuncUtils.getStringMD5(url)));
            unzipMD5 = FuncUtils.getUnzipFilesMD5(DownloadFileManager.getNBCachePath(FuncUtils.getStringMD5(url)));
        }
        catch (Exception e)
        {
            TLog.d("NBUpdate", "出现异常 e " + e.toString());
            downloadCallback(false);
            e.printStackTrace();
            return;
        }
        // The server info takes the computed MD5, which fills it in when the server sent none.
        mServerPackageInfo.fileMD5 = fileMD5;
        newPackageInfo.fileMD5 = fileMD5;
        newPackageInfo.fileName = downloadInfo.mFileName;
        newPackageInfo.versionNo = mServerPackageInfo.versionNo;
        newPackageInfo.urlMD5 = mServerPackageInfo.urlMD5;
        // newPackageInfo copies its urlMD5 from the server info, so this holds whenever that MD5
        // is non-empty. Otherwise nothing is saved and no callback is made.
        if (mServerPackageInfo.equals(newPackageInfo))
        {
            TLog.d("NBUpdate", "nb 包下载成功保存参数 filePackageInfo.urlMD5 = " + newPackageInfo.urlMD5 + "  " + FuncUtils.getStringMD5(url) + "  解压包MD5 = " + unzipMD5);
            SharedPreferences pref = FuncUtils.getSharedPreferences(context);
            pref.edit().putString("PREF_NB_NEW_ZIP_MD5", newPackageInfo.fileMD5).commit();
            pref.edit().putString("PREF_NB_NEW_VERSION", newPackageInfo.versionNo).commit();
            pref.edit().putString("PREF_NB_NEW_FILENAME", newPackageInfo.fileName).commit();
            // Only this commit's result is checked; on failure the same value is written again
            // asynchronously with apply.
            boolean ret = pref.edit().putString("PREF_NB_NEW_UNZIP_MD5", unzipMD5).commit();
            TLog.d("NBUpdate", "nb 包下载成功保存参数 succ" + ret);
            if (!ret)
            {
                pref.edit().putString("PREF_NB_NEW_UNZIP_MD5", unzipMD5).apply();
            }
            pref.edit().putString("PREF_NB_NEW_URL_MD5", newPackageInfo.urlMD5).commit();
            // When the previous local package has a different or empty URL MD5, its values are
            // saved under the "OLD" keys, so deleteOldPackage on the next start keeps both
            // directories.
            if (!mServerPackageInfo.equals(mLocalPackageInfo))
            {
                pref.edit().putString("PREF_NB_OLD_ZIP_MD5", mLocalPackageInfo.fileMD5).commit();
                pref.edit().putString("PREF_NB_OLD_URL_MD5", mLocalPackageInfo.urlMD5).commit();
                pref.edit().putString("PREF_NB_OLD_FILENAME", mLocalPackageInfo.fileName).commit();
                pref.edit().putString("PREF_NB_OLD_VERSION", mLocalPackageInfo.versionNo).commit();
            }

            downloadCallback(true);
        }

    }

    //--------------- 回调处理 --------------
    private void requestCallback(boolean isDownloadSucc)
    {
        // Without a listener the result is dropped.
        if (mListener != null)
        {
            mListener.onRequestResult(isDownloadSucc, useNB);
        }
    }

    private void downloadCallback(boolean isDownloadSucc)
    {
        // Clearing the URL lets the same package be downloaded again after either outcome.
        mDownloadingUrl = "";
        if (mListener != null && needDownloadRet)
        {
            mListener.onDownloadResult(isDownloadSucc);
        }
    }

    /**
     * Returns the last path segment, e.g. "a/b/pkg.zip" gives "pkg.zip". split drops trailing
     * empty strings, so "a/b/" gives "b" and "/" gives an empty array, which falls back to the
     * default name.
     */
    private String getStoreName(String packPath)
    {
        String name = "nb_package.zip";
        if (TextUtils.isEmpty(packPath))
        {
            return name;
        }

        String[] strArr = packPath.split("/");
        if (strArr == null || strArr.length <= 0)
        {
            return name;
        }

        return strArr[strArr.length - 1];
    }

    //--------------- 回调处理结束 --------------

    //--------------- 下载模块回调实例 --------------------
    private IDownloadManagerListener mDownloadListener = new IDownloadManagerListener()
    {
        @Override
        public void onDownloadStateChanged(final String url, int state, int errorCode, String errorMsg)
        {
            TLog.d("Download", "state = " + state);
            // Success goes to post-processing with the reported URL. Deleted, failed and paused
            // only clear mDownloadingUrl, without calling downloadCallback.
            if (state == DownloadInfo.STATUS_SUCCEED)
            {
                TLog.d("Download", "url = " + url + " 下载成功!");
                onNBPackageDownloadSucc(url);

            }
            else if (state == DownloadInfo.STATUS_DELETED || state == DownloadInfo.STATUS_FAILED || state == DownloadInfo.STATUS_PAUSED)
            {
                mDownloadingUrl = "";
            }
        }

        @Override
        public void onDownloadProgressChanged(String url, long receivedLen, long totalLen)
        {
            TLog.d("Download", "receivedLen = " + receivedLen);
        }
    };

    private IURLRequestListener urlRequestListener = new IURLRequestListener()
    {
        @Override
        public void onResult(int code, String resJson)
        {
            // For code 0, "data" is preferred over "result"; the chosen string is parsed again as
            // JSON in resolveRetString. A body with neither field, or one that fails to parse,
            // ends in failure.
            if (code == 0 && !TextUtils.isEmpty(resJson))
            {
                try
                {
                    // 获取json对象
                    JSONObject jsonObj = new JSONObject(resJson);
                    String data = jsonObj.optString("data");
                    if (!TextUtils.isEmpty(data))
                    {
                        resolveRetString(data);
                        return;
                    }

                    String result = jsonObj.optString("result");
                    if (!TextUtils.isEmpty(result))
                    {
                        resolveRetString(result);
                        return;
                    }
                }
                catch (Exception e)
                {
                    TLog.e("urlRequestListener", " onResult" + e);
                }
            }
            else if (code == 302) // 302
            {
                // For a 302 the body is parsed as a URL the same way downloadNBPackage(url,
                // listener) does it; an empty body or a null parse reports failure.
                if (!TextUtils.isEmpty(resJson))
                {
                    TLog.d("NBUpdate 302", "result " + resJson);
                    JSONObject json = FuncUtils.parseUrlData(resJson);
                    if (json != null)
                    {
                        resolveRetString(json.toString());
                        return;
                    }
                }
                TLog.d("NBUpdate 302", "result null");
            }

            // nb包获取失败
            requestCallback(false);
        }
    };
    //--------------- 下载模块回调实例结束--------------------

}
