/*
 * Plugin-package variant of FileFetcher: a fixed local file and asset name, the game-supplied path
 * from the init params, a version read by ESTUtil, and an update config chosen per CPU
 * architecture.
 */
package com.tencent.estv.livesdk.pluginproc.download;

import android.text.TextUtils;

import com.tencent.est.cpu.CPUFrameworkHelper;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.tga.tlog.TLog;

import java.io.File;

import org.json.JSONObject;

public class PluginFileFetcher extends FileFetcher {

    @Override
    File localFile() {
        return FilePath.FILE_PLUGIN;
    }

    @Override
    String fromGameFilePath() {
        return InitData.getInstance().initParamBean.pluginPath;
    }

    @Override
    String updateCfg() {
        try {
            String config = ESTUtil.getCfg(InitData.getInstance().authInfo, "android_plugin_update_cfg_new");
            if (!TextUtils.isEmpty(config)) {
                JSONObject object = new JSONObject(config);
                JSONObject subConfig;
                // The 64-bit check comes first, so box-v7 is used only on 32-bit ARM and any other
                // CPU gets box-all.
                if (CPUFrameworkHelper.isArm64Cpu()) {
                    subConfig = object.optJSONObject("box-v8");
                } else if (CPUFrameworkHelper.isArmCpu()) {
                    subConfig = object.optJSONObject("box-v7");
                } else {
                    subConfig = object.optJSONObject("box-all");
                }
                if (subConfig != null) {
                    return subConfig.toString();
                }
            }
        } catch (Exception e) {
            TLog.e("PluginFileFetcher",e.getMessage());
        }
        // Reached when the new config is empty, lacks the architecture key or fails to parse. The
        // older config key is returned as it is, possibly empty, and FileFetcher treats an empty
        // value as no config.
        return ESTUtil.getCfg(InitData.getInstance().authInfo, "android_plugin_update_cfg");
    }

    @Override
    long getFileVersion(File localFile) {
        return ESTUtil.getPluginVersion(localFile);
    }

    @Override
    String fileName() {
        return "estv-plugin.zip";
    }
}
