/*
 * Copies the results gathered by earlier flow tasks from InitData into the PluginDataHolder
 * singleton. It also builds a CommonInfo with versions, the skin path, the HTTP host and the
 * environment ID. Fields are assigned directly, so the holder only sees values already set on
 * InitData when this task runs.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.httprequest.BaseRequest;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.shadow.common.whitelist.CommonInfo;
import com.tencent.estv.shadow.common.whitelist.PluginDataHolder;
import com.tencent.tga.tlog.TLog;

public class InitPluginDataTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_InitPluginData";

    @Override
    public void process(InitData data, FlowTaskDispatcher<InitData> dispatcher) {
        TLog.i(TAG, "start InitPluginDataTask");
        // pluginZipFile and skinFilePath must be non-null here, since getPath() is called on both.
        TLog.i(TAG, "Final Plugin File:" + data.pluginZipFile.getPath());
        TLog.i(TAG, "Final Skin File:" + data.skinFilePath.getPath());
        PluginDataHolder pluginDataHolder = PluginDataHolder.getInstance();
        pluginDataHolder.initParam = data.initParamBean;
        pluginDataHolder.localSwitch = data.localSwitch;
        pluginDataHolder.authBean = data.authInfo;
        pluginDataHolder.appConfig = data.appConfig;
        pluginDataHolder.tabConfigBean = data.tabConfigBean;
        pluginDataHolder.shouldSpBroadcasting = data.shouldSpBroadcasting;

        // When no popup config was fetched, the holder's popupWinCfg is left as it was instead of
        // being set to null.
        if (data.popupWinCfg != null) {
            pluginDataHolder.popupWinCfg = data.popupWinCfg.toString();
        }

        // A new CommonInfo replaces any earlier one on each run; the versions are turned into
        // strings with String.valueOf.
        CommonInfo commonInfo = new CommonInfo();
        commonInfo.msdk_params = data.msdkParam;
        commonInfo.pluginVersion = String.valueOf(data.pluginVersion);
        commonInfo.skinVersion = String.valueOf(data.skinVersion);
        commonInfo.skinPath = data.skinFilePath.getPath();
        commonInfo.httpHost = BaseRequest.HTTP_HOST;
        commonInfo.envId = data.envId;
        pluginDataHolder.commonInfo = commonInfo;

        // Always advances; this task has no failure path of its own.
        dispatcher.next();
    }
}
