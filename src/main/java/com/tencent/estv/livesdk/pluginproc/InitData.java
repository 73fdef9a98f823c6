/*
 * Process-wide holder of initialization state, reached through a singleton that a static holder
 * class creates on first access. setParams parses a JSON string, turning its "init" object into
 * initParamBean and its "local_switch" object into localSwitch, both through Gson. The request
 * classes read initParamBean, authInfo, pluginVersion and envId from here when they build calls.
 */
package com.tencent.estv.livesdk.pluginproc;

import android.text.TextUtils;

import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.StringUtils;
import com.tencent.estv.shadow.common.whitelist.AuthBean;
import com.tencent.estv.shadow.common.whitelist.InitParamBean;
import com.tencent.estv.shadow.common.whitelist.LocalSwitchBean;
import com.tencent.estv.shadow.common.whitelist.SlugPopupBean;
import com.tencent.estv.shadow.common.whitelist.TabConfigBean;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class InitData {

    private static final String TAG = "livesdk_" + InitData.class.getSimpleName();
    public String msdkParam;
    //插件文件
    public File pluginZipFile;
    //皮肤文件路径
    public File skinFilePath;
    //是否需要 sp广播
    public boolean shouldSpBroadcasting;
    //初始化需要的参数
    public InitParamBean initParamBean;
    //本地开关
    public LocalSwitchBean localSwitch;

    public TabConfigBean tabConfigBean;

    public SlugPopupBean slugPopupBean;

    public JsonObject anchorBusList;

    public JsonObject popupWinCfg;

    public AuthBean authInfo;

    public boolean shouldUseH5;

    public String appConfig;

    //插件版本
    public long pluginVersion;
    //皮肤版本
    public long skinVersion;

    public int envId;

    public static InitData getInstance() {
        return Holder.INSTANCE;
    }

    public void setParams(String data) {
        try {
            JSONObject paramsJson = new JSONObject(data);
            initParamBean = GsonUtils.fromJson(paramsJson.optString("init"), InitParamBean.class);
            localSwitch = GsonUtils.fromJson(paramsJson.optString("local_switch"), LocalSwitchBean.class);
            // optString returns an empty string when msdk_param is absent, so in that case
            // msdkParam is taken from the local switch bean.
            String param = paramsJson.optString("msdk_param");
            if (StringUtils.isNotEmpty(param)) {
                msdkParam = param;
            } else {
                msdkParam = localSwitch.msdkParam;
            }
        } catch (JSONException e) {
        }
    }

    public boolean enableDebug() {
        // True if the local switch Debug flag is set or initParamBean.isDebug equals "1".
        // setParams must have filled both beans first.
        return getInstance().localSwitch.Debug || TextUtils.equals("1", initParamBean.isDebug);
    }

    private static class Holder {
        private static final InitData INSTANCE = new InitData();
    }
}
