/*
 * First step of the initialization flow over a shared InitData. In debug mode it overwrites init
 * parameters with local switch values, then resolves the HTTP environment id, sets up file paths
 * keyed by app id and environment, and configures the tracking SDK from the same parameters. Each
 * outcome is reported as a box_tv_prepare event with the elapsed milliseconds. The dispatcher gets
 * next() on success or error() on any exception. The order matters because later steps read fields
 * that earlier ones may rewrite.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.box.trackLite.ContentProvider;
import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.Environment;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.report.BoxParamProvider;
import com.tencent.estv.livesdk.utils.ESTPluginTool;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.shadow.common.whitelist.InitParamBean;
import com.tencent.estv.shadow.common.whitelist.LocalSwitchBean;

import java.util.Map;

public class PrepareTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_PrepareTask";
    /**
     * Context used by file-path setup and tracking init, held for the task's lifetime.
     */
    private final Context context;

    public PrepareTask(Context context) {
        this.context = context;
    }

    @Override
    public void process(InitData initData, FlowTaskDispatcher<InitData> dispatcher) {
        // Start time for the elapsed-milliseconds value sent in both the success and the failure
        // event.
        long startTs = System.currentTimeMillis();
        try {
            // Runs first so that the environment lookup, file path and tracking setup below all
            // see the overridden openId, sdkAppId and other values.
            localParamReplace(initData.localSwitch, initData.initParamBean);
            initData.envId = ESTPluginTool.initHttpEnv(initData);
            // The directory key joins sdkAppId and the environment enum name with a hyphen, so
            // each app and environment pair gets its own path.
            FilePath.init(context, initData.initParamBean.sdkAppId + "-" + Environment.getEnv(initData.envId).name());
            initTrackSDK(initData);

            // Sends success code "0", the elapsed time as a string and an empty message; it comes
            // after initTrackSDK so the tracker is already configured.
            Map<String, String> params = Track.getInstance()
                    .buildAdditionParamsMap("0", (System.currentTimeMillis() - startTs) + "", "");
            Track.getInstance().event("box_tv_prepare", params);
            dispatcher.next();
        } catch (Exception e) {
            Map<String, String> params = Track.getInstance()
                    .buildAdditionParamsMap("-1", (System.currentTimeMillis() - startTs) + "", e.getMessage());
            Track.getInstance().event("box_tv_prepare", params);
            dispatcher.error("prepare error");
            e.printStackTrace();
        }

    }

    /**
     * Acts only when the local Debug flag is set. Each field is copied only when its local value
     * is non-empty, so null or empty local values keep the existing parameter.
     */
    private void localParamReplace(LocalSwitchBean localSwitchBean, InitParamBean initParamBean) {
        if (!localSwitchBean.Debug) {
            return;
        }
        if (!TextUtils.isEmpty(localSwitchBean.customOpenid)) {
            initParamBean.openId = localSwitchBean.customOpenid;
        }
        if (!TextUtils.isEmpty(localSwitchBean.customUid)) {
            initParamBean.gameUid = localSwitchBean.customUid;
        }
        if (!TextUtils.isEmpty(localSwitchBean.sdkAppId)) {
            initParamBean.sdkAppId = localSwitchBean.sdkAppId;
        }
        if (!TextUtils.isEmpty(localSwitchBean.secretKey)) {
            initParamBean.secretKey = localSwitchBean.secretKey;
        }
        if (!TextUtils.isEmpty(localSwitchBean.nickname)) {
            initParamBean.nickName = localSwitchBean.nickname;
        }
    }


    private void initTrackSDK(InitData initData) {
        String id;
        // accountType "2" selects wxAppId; "1", any other value and null all use appId.
        if (TextUtils.equals("1", initData.initParamBean.accountType)) {
            id = initData.initParamBean.appId;
        } else if (TextUtils.equals("2", initData.initParamBean.accountType)) {
            id = initData.initParamBean.wxAppId;
        } else {
            id = initData.initParamBean.appId;
        }
        // The app id is the one chosen above and the role id is the game uid. The device is built
        // as manufacturer + '#' + model, so manufacturer X with model Y gives "X#Y".
        ContentProvider contentProvider = new ContentProvider.Builder(new BoxParamProvider())
                .setAttaId("YOUR_ATTA_ID")
                .setToken("YOUR_TOKEN")
                .setAppID(id)
                .setAppKey("YOUR_APP_KEY")
                .setAppVersion("10190890021")
                .setOpenID(initData.initParamBean.openId)
                .setUID("")
                .setAccType("openid")
                .setAreaId(initData.initParamBean.areaId)
                .setBusiness("box")
                .setDevice(Build.MANUFACTURER + '#' + initData.initParamBean.model)
                .setBID("")
                .setGameId("")
                .setPartition(initData.initParamBean.partition)
                .setRoleId(initData.initParamBean.gameUid)
                .setSdkAppId(initData.initParamBean.sdkAppId)
                .setRefer("")
                .build();
        // Tracking debug mode is on only when isDebug is exactly "1"; init runs after the content
        // provider is set.
        Track.getInstance()
                .setIsDebug(TextUtils.equals(initData.initParamBean.isDebug, "1"))
                .setContentProvider(contentProvider)
                .init(context);
    }
}
