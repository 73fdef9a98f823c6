/*
 * Resolves one local resource file and its version, possibly replacing it with a newer download,
 * and reports the outcome through a Callback. A subclass supplies the file location, the seed
 * sources, the update config and the version reader. start seeds a missing local copy from assets
 * or from a game-supplied path, then compares the local version with the config's ver, and either
 * reports the local file or calls download. download fetches to a temporary file, checks its hash
 * against the config and copies it over the local file before reporting. The callback must be set
 * before start, because results are delivered only through it.
 */
package com.tencent.estv.livesdk.pluginproc.download;

import android.content.Context;

import com.tencent.estv.http.HttpClient;
import com.tencent.estv.http.HttpFileCallback;
import com.tencent.estv.livesdk.pluginproc.bean.UpdateCfg;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.FileUtils;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.StringUtils;
import com.tencent.tga.tlog.TLog;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public abstract class FileFetcher {

    public static final String TAG = "livesdk_FileDownloader";

    /**
     * Receives the single onSuccess or onFail outcome of a start call; when null, outcomes are
     * silently dropped.
     */
    private Callback mCallback;

    /**
     * 1 : assets
     * 2 : 游戏方提供的文件路径
     */
    public void start(Context context, int resourceMode) {
        // Seeding happens only when the local file is absent, so an existing copy is not
        // overwritten here; a resourceMode other than 1 or 2 copies nothing.
        File localFile = localFile();
        if (!localFile.exists()) {
            TLog.i(TAG, "resourceMode: " + resourceMode);
            if (resourceMode == 1) {
                copyFromAssets(context, fileName(), localFile);
            } else if (resourceMode == 2) {
                copyFromPath(fromGameFilePath(), localFile);
            }
        }
        //获取本地文件的版本号
        long localVer = getFileVersion(localFile);
        String updateCfg = updateCfg();
        if (StringUtils.isNotEmpty(updateCfg)) {
            UpdateCfg item = GsonUtils.fromJson(updateCfg, UpdateCfg.class);
            // Downloads only when the config version is strictly greater: with local 5 and config
            // 7 it downloads, while with config 5 it falls through and reports the local file.
            // After a download starts, the outcome comes from download's callbacks, hence the
            // return.
            if (item.ver > localVer) {
                download(item);
                return;
            }
        } else if (localVer == ESTUtil.VERSION_UNKNOWN) {
            if (mCallback != null) {
                mCallback.onFail("PluginFile not found!");
            }
            return;
        }
        //如果配置表无信息或服务器版本不大于本地版本，则使用本地文件
        if (mCallback != null) {
            mCallback.onSuccess(localFile, localVer);
        }
    }

    private void download(final UpdateCfg updateCfg) {
        TLog.i(TAG, "download: " + updateCfg.toString());
        // A random UUID name keeps repeated or overlapping downloads from sharing one temp file.
        final File destFile = new File(FilePath.DIR_TMP, UUID.randomUUID().toString());
        HttpClient.getInstance().download(updateCfg.url, new HttpFileCallback() {
            @Override
            public void onSuccess(byte[] data) {
                FileUtils.byteArray2File(data, destFile);
                String hash = FileUtils.getFileHash256ToString(destFile);
                // The hash check is an exact, case-sensitive string match, and only a matching
                // file replaces localFile. The reported version is the config's ver, not one
                // re-read from the copied file.
                if (updateCfg.hash.equals(hash)) {
                    FileUtils.copyFile(destFile, localFile());
                    if (mCallback != null){
                        mCallback.onSuccess(localFile(), updateCfg.ver);
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onFail("downloadPlugin，hash wrong:" + hash);
                    }
                }
                // The temp file is removed after both a match and a mismatch; the HTTP failure
                // path never writes it.
                destFile.delete();
            }

            @Override
            public void onFail(int error, String msg) {
                if (mCallback != null) {
                    mCallback.onFail("downloadPlugin， code = " + error + ",errorMsg =" + msg);
                }
            }
        });
    }

    private void copyFromAssets(Context context, String fileName, File destFile) {
        TLog.i(TAG, "copyFromAssets, assetsName: " + fileName + ", destFile: " + destFile.getPath());
        try {
            // An IOException here is only printed, so start goes on and reads the version of a
            // file that may still be missing.
            FileUtils.writeFileFromIS(destFile, context.getAssets().open(fileName), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void copyFromPath(String pluginPath, File destFile) {
        TLog.i(TAG, "copyFromGame, srcFile: " + pluginPath + ", destFile: " + destFile.getPath());
        FileUtils.copyFile(new File(pluginPath), destFile);
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * 获取本地文件名
     */
    abstract String fileName();

    /**
     * 获取本地文件路径
     */
    abstract File localFile();

    /**
     * 从游戏方获取的资源文件路径
     */
    abstract String fromGameFilePath();

    /**
     * 获取配置表信息
     */
    abstract String updateCfg();

    /**
     * 获取文件的版本号
     */
    abstract long getFileVersion(File localFile);

    public interface Callback {
        void onFail(String error);

        void onSuccess(File localFile, long ver);
    }
}
