package com.tencent.tmes.mix.base;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.tme.tools.TMEJSONObject;

import org.json.JSONObject;

/**
 * The game's data from Unity: the account and its payment values from init, and the overlay's
 * position and size (pixels) from start.
 */
public class GameBean {

    public String appid = "";
    public String gameUid = "";
    public String openid = "";
    public String areaid = "";
    public String partition = "";
    public String area = "";
    public String nickName = "";
    public String pf = "";
    public String midasToken = "";
    public String msdkEncodeParams = "";

    public int viewLeft;
    public int viewTop;
    public int viewWidth;
    public int viewHeight;

    /** The game's data in init's JSON; keys that are missing stay empty. */
    public static GameBean parse(JSONObject json) {
        GameBean bean = new GameBean();
        bean.appid = json.optString("appid");
        bean.gameUid = json.optString("gameUid");
        bean.openid = json.optString("openid");
        bean.areaid = json.optString("areaid");
        bean.partition = json.optString("partition");
        bean.area = json.optString("area");
        bean.nickName = json.optString("nickName");
        bean.pf = json.optString("pf");
        bean.midasToken = json.optString("midasToken");
        bean.msdkEncodeParams = json.optString("msdkEncodeParams");
        return bean;
    }

    /** Reads the overlay's position and size from start's JSON into the shared bean. */
    public static void parseViewPosition(JSONObject json) {
        GameBean bean = Globals.getGameBeanSafe();
        bean.viewLeft = TMEJSONObject.optStringToInt(json, "viewLeft", 0);
        bean.viewTop = TMEJSONObject.optStringToInt(json, "viewTop", 0);
        bean.viewWidth = TMEJSONObject.optStringToInt(json, "viewWidth", 0);
        bean.viewHeight = TMEJSONObject.optStringToInt(json, "viewHeight", 0);
    }

    public boolean isViewWidthInValid() {
        return viewWidth <= 0;
    }

    public boolean isViewHeightInValid() {
        return viewHeight <= 0;
    }

    public String getNickNameUrlEncode() {
        return nickName == null ? "" : Uri.encode(nickName);
    }

    public boolean hasMsdkEncodeParams() {
        return !TextUtils.isEmpty(msdkEncodeParams);
    }

    public boolean hasPf() {
        return !TextUtils.isEmpty(pf);
    }

    public boolean hasMidasToken() {
        return !TextUtils.isEmpty(midasToken);
    }
}
