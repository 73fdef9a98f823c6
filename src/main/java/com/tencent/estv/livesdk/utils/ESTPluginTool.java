/*
 * Builds the host's local switch settings and picks the HTTP environment for plugin requests.
 * readLocalSwitch reads a config text through a content provider and parses it into a
 * LocalSwitchBean, or builds a release-environment default. It then turns on L.DEBUG if either
 * that bean or the "init" params ask for it, and overlays any debug config saved in shared
 * preferences. initHttpEnv later reads the resulting switches from InitData to choose an
 * environment, writes its host into the static BaseRequest.HTTP_HOST and returns the environment
 * ID.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.estv.livesdk.Environment;
import com.tencent.estv.livesdk.httprequest.BaseRequest;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.shadow.common.whitelist.InitParamBean;
import com.tencent.estv.shadow.common.whitelist.LocalSwitchBean;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * Description: 宿主插件方法类
 */
public class ESTPluginTool {
    private static final String TAG = "livesdk_ESTPluginTool";


    /**
     * Any exception while reading the provider, parsing the config or parsing the "init" part of
     * json replaces the bean with the default. The preference overlay below still runs on both
     * paths.
     */
    public static LocalSwitchBean readLocalSwitch(Context context, String json) {
        LocalSwitchBean bean;
        Log.d(TAG, "start initSwitch");

        try {
            Uri cfg =  Uri.parse("content://com.tencent.estvdemo.fileprovider/cfg/cfg.txt");
            InputStream is = context.getContentResolver().openInputStream(cfg);
            String config = FileUtils.readInputStream2String(is);

            //游戏运行过程中保存
            String debugConfigInGame = SPUtils.SPGetString(context, SPUtils.DEBUG_CONFIG_IN_GAME);
            if(!TextUtils.isEmpty(debugConfigInGame)){
                Log.d(TAG, "debugConfigInGame = " + debugConfigInGame);
            }else{
                Log.d(TAG, "debugConfig is empty!");
            }

            // An empty provider file gives the default switch instead of parsing an empty string.
            if (StringUtils.isNullOrEmpty(config)) {
                bean = newDefaultSwitch();
            } else {
                bean = GsonUtils.fromJson(config, LocalSwitchBean.class);
            }

            JSONObject jsonObject = new JSONObject(json);
            String initJson = jsonObject.optString("init");

            InitParamBean initParamBean = GsonUtils.fromJson(initJson, InitParamBean.class);
            // 本地开关与init一个打开就是打开日志
            L.DEBUG = bean.Debug || TextUtils.equals("1", initParamBean.isDebug);
            L.d(TAG, "read local switch success, config: " + config + ", debug: " + L.DEBUG);
        } catch (Exception e) {
            // On this path L.DEBUG is not assigned and keeps its earlier value.
            bean = newDefaultSwitch();
            L.e(TAG, "initSwitch error:" + e.getMessage());
        }

        // Read again here so that the overlay also applies after the fallback in the catch block.
        String debugConfig = SPUtils.SPGetString(context, SPUtils.DEBUG_CONFIG_IN_GAME);
        if(!TextUtils.isEmpty(debugConfig)){
            replaceDebugConfigToLocal(context, debugConfig, bean);
        }else{
            L.d(TAG, "debugConfig is empty!");
        }

        L.d(TAG, "return = " + bean);
        return bean;
    }

    /**
     * Only true booleans and a non -1 environment overwrite the bean, so the saved config can turn
     * flags on but never off. For example, {"Debug":false} leaves bean.Debug as it was.
     */
    private static void replaceDebugConfigToLocal(Context context, String debugConfig,LocalSwitchBean bean) {
        //本地环境有 Debug开关，切换环境，切换升级源
        try{
            L.d(TAG, "replaceDebugConfigToLocal : " + debugConfig);
            JSONObject json = new JSONObject(debugConfig);
            if(json.optBoolean("Debug")){
                bean.Debug = json.optBoolean("Debug");
            }
            if(json.optBoolean("isUseTestIP")){
                bean.isUseTestIP = json.optBoolean("isUseTestIP");
            }
            if(json.optBoolean("isLocalUpdate")){
                //是否使用本地升级包
                bean.isPluginLocalUpdate = json.optBoolean("isLocalUpdate");
            }
            if(json.optInt("environment",-1) != -1){
                bean.environment = json.optInt("environment");
            }
            // isActiveOnce defaults to true, so unless the saved JSON sets it to false the
            // preference is cleared and the overlay applies to one read only.
            if(json.optBoolean("isActiveOnce",true)){
                SPUtils.SPSaveString(context,SPUtils.DEBUG_CONFIG_IN_GAME, "");
            }
        }catch (Exception e){
            L.e(TAG, "parseDebugConfig error : " + e.getMessage());
        }

    }

    private static LocalSwitchBean newDefaultSwitch() {
        LocalSwitchBean bean;
        bean = new LocalSwitchBean();
        // Only environment is set; all other fields keep LocalSwitchBean's own defaults.
        bean.environment = Environment.RELEASE.ID;
        return bean;
    }

    /**
     * Later rules override earlier ones: release first, then inner test when init isDebug is "1".
     * The locally chosen environment wins only when both Debug and isUseTestIP are set. For
     * example, isDebug "1" with Debug true but isUseTestIP false gives INNER_TEST.
     */
    public static int initHttpEnv(InitData initData) {
        // 根据运营统一配置
        Environment environment = Environment.getEnv(Environment.RELEASE.ID);
        if ("1".equals(initData.initParamBean.isDebug)) {
            environment = Environment.getEnv(Environment.INNER_TEST.ID);
        }
        // 开发使用配置
        if (initData.localSwitch.Debug && initData.localSwitch.isUseTestIP) {
            environment = Environment.getEnv(initData.localSwitch.environment);
        }

        // Static field, so every reader of BaseRequest.HTTP_HOST sees the host chosen by the
        // latest call.
        BaseRequest.HTTP_HOST = environment.getHttpIP();
        L.w(TAG, "init Env :" + BaseRequest.HTTP_HOST);
        return environment.ID;
    }
}
