/*
 * Serves as the entry point called from Unity: it starts the live SDK and forwards later calls to
 * one of two implementations. init rejects unsupported OS levels and repeated input, builds a
 * PluginAccountBean from the input, and requests config through TGAPluginHttpTool.doReqUpdate. The
 * config response sets the static switches Configs.isProcess, oldReportOff and qimeiSwitch. Only
 * after that is the input enriched and handed to TGAPluginManagerNew when isProcess is set, or to
 * TGAPluginManagerOld otherwise. Later calls pick their branch from the same flag, and results go
 * back to Unity through callUnity, using the bean's game object and method names.
 */
package com.tencent.tga.livesdk;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.tgahttp.Configs.Configs;
import com.ryg.utils.LOG;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.qimei.sdk.Qimei;
import com.tencent.tga.livesdk.uitl.TGAPluginConstant;
import com.tencent.tga.livesdk.uitl.TGAUtils;
import com.tencent.tga.livesdk.uitl.VersionUtil;
import com.tencent.tmes.mix.TMESMixVideoMgr;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * 启动sdk类
 */
public class TGAPluginManager {
    private static final String TAG = TGAPluginConstant.TGA_LOG_PREFIX + "TGAPluginManager";

    private static final String BEACON_APP_KEY = "YOUR_BEACON_APP_KEY";

    private static TGAPluginManager sManagerInstance;

    /**
     * Rebuilt on every init that passes checkInit, and null until the first one does. callUnity
     * reads the Unity target names from it.
     */
    private static PluginAccountBean pluginAccountBean;

    /**
     * Sent to Unity after firePlugin succeeds; on failure, type 14 is sent instead.
     */
    public static final int CALL_UNITY_TYPE_START_TV = 21;

    /**
     * 上传的qimeiInfo接口是否开启，默认是关闭的
     */
    private static boolean qimeiSwitch = false;

    /**
     * old_report_off 开关
     * 默认为 false
     */
    public static boolean oldReportOff = false;

    /**
     * Receives the config response body, or an empty string when the request failed.
     */
    interface InitFinishCallBack {
        void finish(String rsp);
    }

    /**
     * 判断sdk是否可用
     */
    public static boolean available() {
        Log.e(TAG, "available called isProcess: " + Configs.isProcess);
        // Without a module argument, the old implementation is queried with module 1.
        return Configs.isProcess ? TGAPluginManagerNew.available() :
                TGAPluginManagerOld.available(1);
    }


    /**
     * 判断sdk是否可用，带区分各项sdk
     */
    public static boolean available(int module) {
        Log.e(TAG, "available called position: " + module + ", isProcess: " + Configs.isProcess);
        return Configs.isProcess ? TGAPluginManagerNew.available(module) :
                TGAPluginManagerOld.available(module);
    }

    /**
     * Holds the last input accepted by checkInit. An identical later call is refused until this is
     * cleared after a failed config request.
     */
    private static String last_input_str = "";

    /**
     * sdk初始化接口
     */
    public static void init(final String jsonString) {
        if (!checkInit(jsonString))
            return;
        prepareInit(new InitFinishCallBack() {
            public void finish(String rsp) {
                try {
                    if (TextUtils.isEmpty(rsp)) {
                        // Clearing the remembered input allows the same jsonString to be retried
                        // after a failed request. It is cleared only if no newer input has
                        // replaced it in the meantime.
                        if (jsonString.equals(last_input_str))
                            last_input_str = "";
                        TGAPluginReportUtils.newBuilder().setPosition("init_request_config").setError("rsp is null").report();
                        return;
                    }
                    // The original input is parsed again and extended with the device model and
                    // qimei_info. This happens after the config response, so qimeiSwitch already
                    // reflects the server value.
                    JSONObject jsonObject = new JSONObject(jsonString);
                    jsonObject.put("model", VersionUtil.getModel());
                    jsonObject.put("qimei_info", initQimei());
                    if (Configs.isProcess) {
                        LOG.e(TAG,"init tga independent process true");
                        TGAPluginManagerNew.init(jsonObject.toString(), rsp,true);
                    } else {
                        LOG.e(TAG,"init tga independent process false");
                        TGAPluginManagerOld.init(jsonObject.toString(), rsp);
                    }
                    TGAPluginReportUtils.newBuilder().setPosition("init_request_config").report();
                } catch (Exception e) {
                    TGAPluginReportUtils.newBuilder().setPosition("init_request_config").setError("prepareInit finish exception", e).report();
                }
            }
        }, jsonString);
    }

    private static boolean checkInit(String jsonString) {
        // Accepts only API levels 18 (JELLY_BEAN_MR2) through 100. For example, API 17 logs its
        // level and returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT <= 100) {
            if (TextUtils.isEmpty(jsonString)) {
                Log.e(TAG, "jsonString is null");
                return false;
            }
            if (last_input_str.equals(jsonString)) {
                Log.e(TAG, "jsonString is same; repeate init");
                return false;
            }
            // Stored before the request starts, so an identical call made while the request is
            // still pending is refused as well.
            last_input_str = jsonString;
            return true;
        } else {
            Log.e(TAG, "SDK_INT is : " + Build.VERSION.SDK_INT);
            return false;
        }
    }

    private static void prepareInit(final InitFinishCallBack initFinishCallBack, final String jsonString) {
        // The order matters. Switches are read first because initConfig and initAccountData take
        // mTestIP and mCustomOpenid from them, and the report openid is taken only once the
        // account data is filled.
        pluginAccountBean = new PluginAccountBean();
        //从config中读取开关
        TGAPluginTool.initSwitch(pluginAccountBean);
        //初始化IP
        SgameConfig.initConfig(pluginAccountBean.mTestIP);
        //拼接其他数据
        TGAPluginTool.initAccountData(pluginAccountBean, jsonString, "", pluginAccountBean.mCustomOpenid);
        //赋值配置
        TGAPluginTool.initHttpConfig(pluginAccountBean);
        //先走请求更新
        TGAPluginReportUtils.mUserOpenID = pluginAccountBean.openid;
        TGAPluginReportUtils.newBuilder().setPosition("init_native_start").report();
        // Both the success and the failure path end by calling initFinishCallBack; a failure
        // passes an empty string.
        TGAPluginHttpTool.doReqUpdate(pluginAccountBean, UnityPlayer.currentActivity, new TGAPluginHttpTool.HttpCallBack() {

            @Override
            public void onSuc(int type, String rsp) {
                try {
                    LOG.e(TAG, "请求成功 reqUpdate Data  = " + type);
                        JSONObject jsonObject = new JSONObject(rsp);
                        jsonObject = jsonObject.getJSONObject("config_key");
                        // optInt yields 0 for a missing key, so each switch is only ever turned on
                        // by a value of 1 and is never set back to false here.
                        int isProcess = jsonObject.optInt("android_process_switch");
                        int isQimeiSwitch = jsonObject.optInt("android_qimei_switch");
                        LOG.e(TAG, "android_process_switch : " + isProcess);

                        int oldSwitch = jsonObject.optInt("old_report_off");
                        LOG.e(TAG, "old_report_off : " + oldSwitch);
                        if (oldSwitch == 1)
                            oldReportOff = true;

                        if (isProcess == 1) {
                            Configs.isProcess = true;
                        }

                        if(isQimeiSwitch == 1) {
                            qimeiSwitch = true;
                        }

                } catch (Exception e) {
                    // A parse failure, including a missing config_key, is reported with code "0",
                    // while a failed request uses "2". The raw response is still passed on below,
                    // so init continues with the switch values unchanged.
                    TGAUtils.reportReqUpdateFail(UnityPlayer.currentActivity, pluginAccountBean.gameUid
                            , pluginAccountBean.areaid, pluginAccountBean.openid, "0");
                    e.printStackTrace();
                }
                if (initFinishCallBack != null)
                    initFinishCallBack.finish(rsp);
            }

            @Override
            public void onFail(int code) {
                LOG.e(TAG, "请求失败 reqUpdate " + code);
                TGAUtils.reportReqUpdateFail(UnityPlayer.currentActivity, pluginAccountBean.gameUid
                        , pluginAccountBean.areaid, pluginAccountBean.openid, "2");
                if (initFinishCallBack != null)
                    initFinishCallBack.finish("");
            }

        });
    }


    /**
     * 启动sdk 播放视频窗口接口
     */
    public static boolean firePlugin(String data, int module) {
        try {
            TGAPluginReportUtils.newBuilder().setPosition("fire_plugin_init").report();
            Log.e(TAG, "firePlugin time " + System.currentTimeMillis());
            // Dispatch follows the current Configs.isProcess, which init's config response may
            // have turned on.
            if(Configs.isProcess){
                TGAPluginManagerNew.firePlugin(data, module);
            }else{
                TGAPluginManagerOld.firePlugin(data, module);
            }
            // Unity is told of a start only after the chosen implementation returned without
            // throwing.
            callUnity(CALL_UNITY_TYPE_START_TV);
            return true;
        }catch (Throwable e){
            TGAPluginReportUtils.newBuilder().setPosition("fire_plugin_init").setError("firePlugin exception", e).report();
            callUnity(14);
            return false;
        }
    }

    /**
     * 初始化模拟对战数据
     */
    public static void initSimulateBattle(String coordinate) {
        // Exceptions from either implementation are logged and swallowed, so Unity receives no
        // error for this call. The three methods below handle exceptions the same way.
        try {
            LOG.e(TAG, "initSimulateBattle : " + coordinate);
            if(Configs.isProcess){
                TGAPluginManagerNew.initSimulateBattle(coordinate);
            }else {
                TGAPluginManagerOld.initSimulateBattle(coordinate);
            }
        } catch (Exception e) {
            LOG.e(TAG, "initSimulateBattle error : " + e.getMessage());
        }

    }

    /**
     * 更新启动参数
     */
    public static void updateStartParams(String coordinate) {
        try {
            LOG.e(TAG, "updateStartParams : " + coordinate);
            if(Configs.isProcess){
                TGAPluginManagerNew.updateStartParams(coordinate);
            }else {
                TGAPluginManagerOld.updateStartParams(coordinate);
            }
        } catch (Exception e) {
            LOG.e(TAG, "updateStartParams error : " + e.getMessage());
        }
    }

    /**
     * 初始化我方队友数据
     */
    public static void initFriendShip(String heros) {

        try {
            LOG.e(TAG, "initFriendShip : " + heros);
            if(Configs.isProcess){
                TGAPluginManagerNew.initFriendShip(heros);
            }else {
                TGAPluginManagerOld.initFriendShip(heros);
            }
        } catch (Exception e) {
            LOG.e(TAG, "initFriendShip error : " + e.getMessage());
        }
    }

    /**
     * 初始化英雄信息
     */
    public static void initHeroInfo(String heros) {
        try {
            LOG.e(TAG, "initHeroInfo : " + heros);
            if(Configs.isProcess){
                TGAPluginManagerNew.initHeroInfo(heros);
            }else {
                TGAPluginManagerOld.initHeroInfo(heros);
            }
        } catch (Exception e) {
            LOG.e(TAG, "initHeroInfo error : " + e.getMessage());
        }
    }


    /**
     * 给sdk发命令
     */
    public static long sendCommand(String propertyName, String propertyValue) {
        Log.d(TAG, "sendCommand is called event:" + propertyName);
        // Goes straight to TMESMixVideoMgr regardless of Configs.isProcess, and returns its result
        // unchanged.
        return TMESMixVideoMgr
                .sendCommand(propertyName, propertyValue);
    }


    /**
     * 回调unity结果
     */
    public static void callUnity(final int type) {

        try {
            Log.e(TAG, "callUnity type : " + type);
            // Wraps the type in a small JSON object; for example, type 21 becomes {"type":21}.
            callUnity("{\"type\":" + type + "}");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void callUnity(String str) {
        try {
            String unityObj = "";
            String method = "";

            // Before the first accepted init, the bean is null and the message goes out with empty
            // object and method names.
            if (pluginAccountBean != null) {
                unityObj = pluginAccountBean.gameObjName;
                method = pluginAccountBean.gameMethod;
            }
            Log.e(TAG, "[callUnity]unityObj:" + unityObj + ",method:" + method + "->msg:" + str);
            UnityPlayer.UnitySendMessage(unityObj, method, str);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private static String initQimei() {
        String qimeiInfo = "";
        // qimei_info stays an empty string when the switch is off, and also when the lookup
        // returns null or throws.
        if(!qimeiSwitch) {
            LOG.d(TAG, "initQimei return, qimeiSwitch = false");
            return qimeiInfo;
        }

        try {
            BeaconReport beaconReport = BeaconReport.getInstance();
            LOG.d(TAG, "initQimei BEACON_APP_KEY = " + BEACON_APP_KEY);
            Qimei qimei = beaconReport.getQimei(BEACON_APP_KEY);
            if (qimei == null) {
                LOG.d(TAG, "initQimei qimei is null");
            } else {
                LOG.d(TAG, "initQimei qimei.getQimei16() = " + qimei.getQimei16() + ", qimei.getQimei36() = " + qimei.getQimei36());
                // Joins both identifiers with an underscore, in the form qimei16_qimei36.
                qimeiInfo = qimei.getQimei16() + "_" + qimei.getQimei36();
            }
        }catch (Exception e) {
            LOG.e(TAG, "initQimei Exception = " + e.getMessage());
        }

        return qimeiInfo;
    }

}
