package com.tencent.tga.livesdk;

import android.text.TextUtils;

import com.loopj.android.tgahttp.httputil.HttpBaseUrlWithParameterProxy;
import com.loopj.android.tgahttp.httputil.HttpThreadPoolMgr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the account bean at init and prepares the HTTP layer with it.
 */
public class TGAPluginTool {

    /** System properties of the debug settings: the config server's host and port, an openid. */
    public static final String PROPERTY_TEST_IP = "tga.test_ip";
    public static final String PROPERTY_CUSTOM_OPENID = "tga.custom_openid";

    public static void initSwitch(PluginAccountBean bean) {
        bean.mTestIP = System.getProperty(PROPERTY_TEST_IP, "");
        bean.mCustomOpenid = System.getProperty(PROPERTY_CUSTOM_OPENID, "");
    }

    /**
     * Reads Unity's init JSON: appid, gameVer, openid, gameUid, areaid, accountType, adultType, age,
     * gameObjName, gameMethod. A custom uid or openid given replaces the one in the JSON.
     */
    public static void initAccountData(PluginAccountBean bean, String json, String customUid, String customOpenid) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            bean.appid = jsonObject.optString("appid");
            bean.gameVer = jsonObject.optString("gameVer");
            bean.openid = jsonObject.optString("openid");
            bean.gameUid = jsonObject.optString("gameUid");
            bean.areaid = jsonObject.optString("areaid");
            bean.accountType = jsonObject.optString("accountType");
            bean.adultType = jsonObject.optInt("adultType");
            bean.age = jsonObject.optInt("age");
            bean.gameObjName = jsonObject.optString("gameObjName");
            bean.gameMethod = jsonObject.optString("gameMethod");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(customUid)) {
            bean.gameUid = customUid;
        }
        if (!TextUtils.isEmpty(customOpenid)) {
            bean.openid = customOpenid;
        }
    }

    public static void initHttpConfig(PluginAccountBean bean) {
        HttpBaseUrlWithParameterProxy.UID = bean.gameUid;
        HttpBaseUrlWithParameterProxy.OPENID = bean.openid;
        HttpBaseUrlWithParameterProxy.AREAID = bean.areaid;
        HttpThreadPoolMgr.getInstance().init();
    }
}
