/*
 * Pulls app_config.json out of the skin archive and stores its text on InitData as appConfig,
 * which later tasks parse as JSON. The file is extracted into the shared temp directory and read
 * back as UTF-8. The flow advances only when the skin file exists and the config is non-empty.
 * Every other outcome ends in dispatcher.error, and an exception or an empty config is also
 * tracked as a "-1" event.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.FileUtils;
import com.tencent.tga.tlog.TLog;

import java.io.File;
import java.io.IOException;

public class ParseSkinConfigTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_ParsePlugin";

    @Override
    public void process(InitData data, FlowTaskDispatcher<InitData> dispatcher) {
        TLog.i(TAG, "ParsePluginInfoTask start...");
        long startTime = System.currentTimeMillis();

        try {
            File skinFile = data.skinFilePath;
            // A missing skin file skips the block and reaches the error call at the end without
            // tracking an event.
            if (skinFile.exists()) {
                File tmpDir = FilePath.DIR_TMP;
                String appConfig = loadAppConfig(tmpDir, skinFile);
                // loadAppConfig returns "" when extraction or reading fails, so those IO errors
                // end up here as an empty config.
                if (TextUtils.isEmpty(appConfig)) {
                    Track.getInstance().event("box_tv_parse_skin_config", Track.getInstance().buildAdditionParamsMap("-1",
                            System.currentTimeMillis() - startTime + "", "app config is empty"));
                    dispatcher.error("parse skin config error");
                    return;
                }
                TLog.i(TAG, "ParsePluginInfoTask end, cost = " + (System.currentTimeMillis() - startTime));
                // Set only on success; InitBuglyTask later reads this JSON.
                data.appConfig = appConfig;
                Track.getInstance().event("box_tv_parse_skin_config", Track.getInstance().buildAdditionParamsMap("0",
                        System.currentTimeMillis() - startTime + "", ""));
                dispatcher.next();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Track.getInstance().event("box_tv_parse_skin_config", Track.getInstance().buildAdditionParamsMap("-1",
                    System.currentTimeMillis() - startTime + "", e.getMessage()));
        }
        // Reached when the skin file is missing or an exception was caught.
        dispatcher.error("parse skin config error");
    }

    private String loadAppConfig(File fileDir, File skinFile) {
        // The entry name is also used as the extracted file's name, so the copy in fileDir is read
        // back by the same name.
        String appConfigPath = "app_config.json";
        String appConfig = "";
        try {
            FileUtils.copyFileFormZip(skinFile, appConfigPath, fileDir);
            appConfig = FileUtils.readFile2String(new File(fileDir, appConfigPath), "UTF-8");
            TLog.i(TAG, "appConfig:" + appConfig);
        } catch (IOException e) {
            // The IOException is only printed, and the empty default is returned.
            e.printStackTrace();
        }
        return appConfig;
    }

    private void copyFromAssets(Context context, File filesDir) throws IOException {
        if (!FileUtils.writeFileFromIS(filesDir, context.getAssets().open("est.skin"), false)) {
            throw new IOException();
        }
    }
}
