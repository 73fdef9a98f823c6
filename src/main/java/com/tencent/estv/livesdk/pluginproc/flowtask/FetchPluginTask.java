/*
 * Flow step that sets pluginVersion and pluginZipFile on InitData and advances the flow. When
 * localSwitch.Debug and isPluginLocalUpdate are both set, it first tries a plugin zip served by a
 * content provider. Otherwise, or if that attempt fails, a PluginFileFetcher resolves the file. If
 * that fetch fails, an existing FilePath.FILE_PLUGIN is used when present, and the flow stops with
 * an error only when no file is available. Both fetcher outcomes emit a box_tv_getplugin tracking
 * event.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.net.Uri;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowRecord;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.download.FileFetcher;
import com.tencent.estv.livesdk.pluginproc.download.PluginFileFetcher;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.FileUtils;
import com.tencent.tga.tlog.TLog;

import java.io.File;
import java.io.InputStream;

/**
 * 获取插件信息
 */
public class FetchPluginTask extends FlowTask<InitData>  implements FlowRecord {
    private static final String TAG = "livesdk_FetchPluginTask";
    private final Context mContext;

    public FetchPluginTask(Context context){
        this.mContext = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        TLog.i(TAG, "FetchPluginTask start...");
        final long startTime = System.currentTimeMillis();  // 计算插件文件的获取时间

        if (data.localSwitch.Debug && data.localSwitch.isPluginLocalUpdate) {
            TLog.i(TAG, "localSwitch.isPluginLocalUpdate: true");
            Uri uri = Uri.parse("content://com.tencent.estvdemo.fileprovider/plugin/estv-plugin.zip");
            InputStream inputStream = null;
            try {
                inputStream = mContext.getContentResolver().openInputStream(uri);
                // The stream is copied into the cache directory so the version can be read from a
                // real file.
                File destFile = new File(mContext.getCacheDir(), "estv-plugin-local.zip");
                FileUtils.writeFileFromIS(destFile, inputStream, false);
                // exists() checks the cache file, which may be left over from an earlier run. Any
                // exception, such as a missing provider, falls through to the normal fetch.
                if (destFile.exists()) {
                    data.pluginVersion = ESTUtil.getPluginVersion(destFile);
                    data.pluginZipFile = destFile;
                    TLog.i(TAG, "local plugin file exists, pluginVersion = " + data.pluginVersion);
                    dispatcher.next();
                    return;
                }
            } catch (Exception e) {
                TLog.e(TAG, "加载本地插件失败:" + e.getMessage());
            } finally {
                FileUtils.closeIO(inputStream);
            }
        }

        FileFetcher fetcher = new PluginFileFetcher();
        fetcher.setCallback(new FileFetcher.Callback() {
            @Override
            public void onSuccess(File localFile, long ver) {
                TLog.i(TAG, "PluginFile download success, version = " + ver);

                Track.getInstance().event("box_tv_getplugin", Track.getInstance().buildAdditionParamsMap("0",
                        ""+(System.currentTimeMillis() - startTime), ""));

                data.pluginVersion = ver;
                data.pluginZipFile = localFile;

                dispatcher.next();
            }

            @Override
            public void onFail(String error) {
                TLog.i(TAG, "PluginFile download fail, error = " + error);

                Track.getInstance().event("box_tv_getplugin", Track.getInstance().buildAdditionParamsMap("-1",
                        ""+(System.currentTimeMillis() - startTime),
                        error));

                // This is the same path PluginFileFetcher uses as its local file, so any copy
                // already on disk, such as a seeded one, is kept when the download or the hash
                // check fails.
                File file = FilePath.FILE_PLUGIN;
                if (file.exists()) {
                    TLog.i(TAG, "PluginFile download fail, use local: " + file.getPath());
                    // The version is re-read from the file because onFail carries none.
                    data.pluginVersion = ESTUtil.getPluginVersion(file);
                    data.pluginZipFile = file;
                    dispatcher.next();
                    return;
                }
                dispatcher.error("fetch plugin error");
            }
        });
        // resourceMode chooses the seeding source used when no local file exists.
        fetcher.start(mContext, data.initParamBean.resourceMode);
    }
}
