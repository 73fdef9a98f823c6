/*
 * Holds the names of the cloud configuration keys the SDK asks for, plus a JSON array of all of
 * them that is built once when the class loads. AuthRequest sends that array as config_key, so a
 * single auth call requests every key listed here.
 */
package com.tencent.estv.livesdk.pluginproc.bean;

import org.json.JSONArray;

public class ConfigKey {
    public static final String BOX_SWITCH = "box_switch";
    public static final String COMMUNITY_HIPPY_CONFIG = "community_hippy_config_android";
    public static final String COMMUNITY_H5_CONFIG = "community_h5_config";
    public static final String COMMUNITY_HIPPY_PRE_REQUEST = "community_hippy_pre_request";
    public static final String COMMUNITY_HIPPY_PRE_REQUEST2 = "community_hippy_pre_request2";
    public static final String PLUGIN_UPDATE_CFG =  "android_plugin_update_cfg";
    public static final String PLUGIN_UPDATE_CFG_NEW =  "android_plugin_update_cfg_new";
    public static final String POPUP_WIN_SWITCH = "popup_win_switch";
    public static final String POPUP_WIN_CD = "popup_win_cd";
    public static final String ANDROID_HOLE_PHONE = "android_hole_phone";
    /**
     * This key value starts with a capital A and is sent exactly as written.
     */
    public static final String ANDROID_NOTCH_ADAPTER_SWITCH = "Android_notch_adapter_switch";
    public static final String ANDROID_KILL_PROC_WHEN_EXIT_SWITCH = "android_kill_proc_when_exit_switch";
    public static final String SKIN_UPDATE_CFG = "android_skin_update_cfg";
    public static final String ANTI_ADDICTION_SWITCH = "anti_addiction_switch";    //防沉迷云开关
    public static final String ANTI_ADDICTION_WATCH_TIME = "anti_addiction_watch_time"; //防沉迷时间配置
    public static final String ANCHOR_SUB_SWITCH = "anchor_sub_switch";    //艺人订阅关注接口云开关

    public static final String COMMUNITY_HIPPY_PRE_INIT = "community_hippy_pre_init"; // 社区预初始化云控
    /**
     * The value is community_hippy_config_android2, which is not the COMMUNITY_HIPPY_CONFIG value
     * with a plain 2 appended to the constant's name.
     */
    public static final String COMMUNITY_HIPPY_CONFIG2 = "community_hippy_config_android2";

    public static final String FLOATWINDOW_SWITCH = "floatwindow_switch";

    public static final String HUAWEI_FIX_SWITCH = "huawei_fix_switch";

    public static final String SHOULD_RECOVERY_SWITCH = "should_recovery_switch";

    public static final String ENTRY_MSGBOX = "entry_msgbox";    //消息盒子入口

    public static final String POPUP_H5_WIN_SWITCH = "popup_h5_win_switch";

    /**
     * The constant name has a SLUG_ prefix, but the value sent is only left_back_btn_switch.
     */
    public static final String SLUG_LEFT_BACK_BTN_SWITCH = "left_back_btn_switch";

    /**
     * Public and filled only by the static block below. A key declared above is requested only if
     * it is also put into this array.
     */
    public static JSONArray collection;

    static {
        // Runs once, when the class is first loaded, so the array is complete before AuthRequest
        // reads it. The order of the put calls sets the array order, which differs in places from
        // the declaration order: for example, SKIN_UPDATE_CFG comes before
        // ANDROID_KILL_PROC_WHEN_EXIT_SWITCH, and POPUP_WIN_CD comes after both. All 24 declared
        // keys appear here exactly once.
        collection = new JSONArray();
        collection.put(BOX_SWITCH);
        collection.put(COMMUNITY_HIPPY_CONFIG);
        collection.put(COMMUNITY_H5_CONFIG);
        collection.put(COMMUNITY_HIPPY_PRE_REQUEST);
        collection.put(COMMUNITY_HIPPY_PRE_REQUEST2);
        collection.put(PLUGIN_UPDATE_CFG);
        collection.put(PLUGIN_UPDATE_CFG_NEW);
        collection.put(POPUP_WIN_SWITCH);
        collection.put(ANDROID_HOLE_PHONE);
        collection.put(ANDROID_NOTCH_ADAPTER_SWITCH);
        collection.put(SKIN_UPDATE_CFG);
        collection.put(ANDROID_KILL_PROC_WHEN_EXIT_SWITCH);
        collection.put(POPUP_WIN_CD);
        collection.put(ANTI_ADDICTION_SWITCH);
        collection.put(ANTI_ADDICTION_WATCH_TIME);
        collection.put(ANCHOR_SUB_SWITCH);
        collection.put(COMMUNITY_HIPPY_PRE_INIT);
        collection.put(COMMUNITY_HIPPY_CONFIG2);
        collection.put(FLOATWINDOW_SWITCH);
        collection.put(HUAWEI_FIX_SWITCH);
        collection.put(SHOULD_RECOVERY_SWITCH);
        collection.put(POPUP_H5_WIN_SWITCH);
        collection.put(SLUG_LEFT_BACK_BTN_SWITCH);
        collection.put(ENTRY_MSGBOX);
    }
}
