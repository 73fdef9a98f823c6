package com.tencent.tmes.mix.base;

import android.app.Application;
import android.text.TextUtils;

import com.tencent.tme.log.TMELog;
import com.tencent.tmes.mix.http.HttpRepos;
import com.tencent.tmes.mix.http.HttpUtil;
import com.tencent.tmes.mix.http.mode.GlobalConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Init: keeps the game's data, prepares the HTTP layer and asks for the remote config (and, when
 * the switch is on, the channel list). Returns 0, 3 when no data is given or 5 when it is no JSON.
 */
public class Initialization {

    private static final String TAG = "TMEInitialization";

    public static int init(Application application, String params) {
        if (TextUtils.isEmpty(params)) {
            return 3;
        }
        GameBean gameBean;
        try {
            gameBean = GameBean.parse(new JSONObject(params));
        } catch (JSONException e) {
            TMELog.e(TAG, "init params: " + e.getMessage());
            return 5;
        }
        Globals.setContext(application);
        Globals.setGameBean(gameBean);
        HttpUtil.initHttp(gameBean);
        HttpRepos.getInitGlobalConfig(params, new HttpRepos.ReposListener<GlobalConfig>() {
            @Override
            public void callback(GlobalConfig result) {
                TMELog.i(TAG, "init config: " + result);
            }
        });
        return 0;
    }
}
