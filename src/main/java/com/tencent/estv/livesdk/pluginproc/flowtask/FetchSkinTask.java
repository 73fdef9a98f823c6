/*
 * Flow step that sets skinFilePath and skinVersion on InitData and advances the flow. When
 * localSwitch.Debug and isSkinLocalUpdate are both set, it first tries a skin file served by a
 * content provider. Otherwise, or if that attempt fails, a SkinFileFetcher resolves the file. If
 * that fetch fails, an existing FilePath.FILE_SKIN is used when present, and the flow stops with
 * an error only when no skin file is available. Both fetcher outcomes emit a box_tv_getskinkey
 * tracking event with the elapsed time.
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
import com.tencent.estv.livesdk.pluginproc.download.SkinFileFetcher;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.FileUtils;
import com.tencent.tga.tlog.TLog;

import java.io.File;
import java.io.InputStream;

/**
 * 获取皮肤资源文件及版本。
 */
public class FetchSkinTask extends FlowTask<InitData> implements FlowRecord {
    private static final String TAG = "livesdk_FetchSkinTask";

    private final Context mContext;

    public FetchSkinTask(Context context) {
        this.mContext = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        TLog.i(TAG, "FetchSkinTask start...");

        final long startTime = System.currentTimeMillis();

        //调试模式下开启了本地换肤开关
        if (data.localSwitch.Debug && data.localSwitch.isSkinLocalUpdate) {
            TLog.i(TAG, "localSwitch.isSkinLocalUpdate: true");
            // The content URI is fixed, and the copy in the cache directory, est-local.skin,
            // becomes skinFilePath.
            Uri uri = Uri.parse("content://com.tencent.estvdemo.fileprovider/plugin/est.skin");
            InputStream inputStream = null;
            try {
                inputStream = mContext.getContentResolver().openInputStream(uri);
                File destFile = new File(mContext.getCacheDir(), "est-local.skin");
                FileUtils.writeFileFromIS(destFile, inputStream, false);
                // exists() checks the cache file, which may be left over from an earlier run. An
                // exception while opening or copying falls through to the normal fetch.
                if (destFile.exists()) {
                    data.skinFilePath = destFile;
                    data.skinVersion = ESTUtil.getSkinVersion(destFile);
                    TLog.i(TAG, "local skin file exists, skinVersion: " + data.skinVersion);
                    dispatcher.next();
                    return;
                }
            } catch (Exception e) {
                TLog.e(TAG, "load local skin file failed, error: " + e.getMessage());
            } finally {
                FileUtils.closeIO(inputStream);
            }
        }

        FileFetcher fetcher = new SkinFileFetcher();
        fetcher.setCallback(new FileFetcher.Callback() {
            @Override
            public void onSuccess(File localFile, long ver) {
                TLog.i(TAG, "SkinFile download success, version: " + ver);

                Track.getInstance().event("box_tv_getskinkey", Track.getInstance().buildAdditionParamsMap("0",
                        ""+(System.currentTimeMillis() - startTime), ""));

                // Whatever version the fetcher passes to onSuccess is stored unchanged alongside
                // the file.
                data.skinVersion = ver;
                data.skinFilePath = localFile;
                dispatcher.next();
            }

            @Override
            public void onFail(String error) {
                TLog.i(TAG, "SkinFile download fail, error: " + error);

                Track.getInstance().event("box_tv_getskinkey", Track.getInstance().buildAdditionParamsMap("-1",
                        ""+(System.currentTimeMillis() - startTime),
                        error));

                // The fallback ignores why the fetch failed: any existing FILE_SKIN is accepted
                // with a version re-read from it.
                File file = FilePath.FILE_SKIN;
                if (file.exists()) {
                    TLog.i(TAG, "SkinFile download fail, use local: " + file.getPath());
                    data.skinVersion = ESTUtil.getSkinVersion(file);
                    data.skinFilePath = file;
                    dispatcher.next();
                    return;
                }
                // The flow stops only when neither a fetched nor an existing skin file is
                // available.
                dispatcher.error("fetch skin error");
            }
        });
        fetcher.start(mContext, data.initParamBean.resourceMode);
    }
}
