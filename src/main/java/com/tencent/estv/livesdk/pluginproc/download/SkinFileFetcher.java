package com.tencent.estv.livesdk.pluginproc.download;

import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;

import java.io.File;

public class SkinFileFetcher extends FileFetcher {

    @Override
    File localFile() {
        return FilePath.FILE_SKIN;
    }

    @Override
    String fromGameFilePath() {
        return InitData.getInstance().initParamBean.skinPath;
    }

    @Override
    String updateCfg() {
        return ESTUtil.getCfg(InitData.getInstance().authInfo, "android_skin_update_cfg");
    }

    @Override
    long getFileVersion(File localFile) {
        return ESTUtil.getSkinVersion(localFile);
    }

    @Override
    String fileName() {
        return "est.skin";
    }
}
