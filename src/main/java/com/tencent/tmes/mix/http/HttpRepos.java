/*
 * Calls two backend endpoints under /app/zalvetra/ through HttpProxy and turns their JSON replies
 * into GlobalConfig and ChannelInfo objects for ReposListener callbacks. getInitGlobalConfig
 * chains the two calls: it resets the stored game config and fetches the config. Only when the
 * returned config has the live switch on does it then fetch the channel list. The channel reply
 * updates Constants.sourceId and is forwarded to Unity as a team-info change. Request failures
 * reach the listener as a null result.
 */
package com.tencent.tmes.mix.http;

import android.util.Log;

import com.tencent.tme.SystemConfig;
import com.tencent.tme.log.TMELog;
import com.tencent.tmes.mix.base.Constants;
import com.tencent.tmes.mix.base.Globals;
import com.tencent.tmes.mix.http.mode.ChannelInfo;
import com.tencent.tmes.mix.http.mode.GlobalConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRepos {

    private static final String TAG = "TMEHttpRepos";
    /**
     * Only HTTP 200 counts as success; any other status, including other 2xx codes, takes the
     * failure path.
     */
    private static final int SUCCESS = 200;

    public static void getInitGlobalConfig(final String gameInitJSONStr, final ReposListener<GlobalConfig> callback) {
        // The stored config is reset synchronously, before the asynchronous fetch starts.
        Globals.setGameConfig(new GlobalConfig());

        // 1-调用 getConfig
        getConfig(GlobalConfig.getConfigParamsFromInit(), new ReposListener<GlobalConfig>() {
            @Override
            public void callback(GlobalConfig globalConfig) {
                // The caller is told first, including a null result on failure; the channel fetch
                // below starts only after that.
                if (callback != null) {
                    callback.callback(globalConfig);
                }
                if (globalConfig == null) {
                    return;
                }
                if (globalConfig.quanminLiveSwitchOpen) { // 开关打开才请求频道元数据
                    getChannelInfo(new HttpRepos.ReposListener<ChannelInfo>() {
                        @Override
                        public void callback(ChannelInfo channelInfo) {
                            if (channelInfo == null || channelInfo.getCurrentRoom() == null) {
                                return;
                            }
                            try {
                                ChannelInfo.Room room = channelInfo.getCurrentRoom();
                                // Later getConfig requests send this value as "sourceid" in their
                                // body. The URL's sourceid parameter instead comes from
                                // HttpBaseProxy.SOURCEID, which HttpUtil copies only at init.
                                Constants.sourceId = String.valueOf(room.sourceid);
                                // 发送直播间信息给 Unity
                                JSONObject teamInfoChangeParams = new JSONObject();
                                teamInfoChangeParams.put("data", room.match.matchJson);
                                teamInfoChangeParams.put("result", "0");
                                TMELog.d(TAG, "native sendTeamInfoChanged:" + room.match.matchJson);
                                Globals.sendUnity("notifyTeamInfoChanged", teamInfoChangeParams);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // gameInitJSONStr is used only here, for logging, and is not logged when the
                // config fetch fails.
                TMELog.i(TAG, "gameInitJson:" + gameInitJSONStr);
            }
        });
    }

    private static void getConfig(JSONArray configKeys, final ReposListener<GlobalConfig> callback) {
        JSONObject reqJson = new JSONObject();

        // A JSONException while building the body means no request is sent, and the listener gets
        // null synchronously on the calling thread.
        try {
            reqJson.put("config_key", configKeys);
            reqJson.put("machine_code", SystemConfig.MANUFACTURER);
            reqJson.put("sourceid", Constants.sourceId);

            HttpProxy.postJson(getZalvetraUrl("getZalvetraCfg"), reqJson, new HttpProxy.HttpProxyCallback() {
                @Override
                public void respond(int statusCode, String message, JSONObject response) {
                    Log.i(TAG, "getZalvetraCfg:" + response);
                    if (statusCode == SUCCESS) {
                        // A 200 reply is parsed without checking its "result" field, unlike in
                        // getChannelInfo.
                        GlobalConfig globalConfig = GlobalConfig.parse(response);
                        if (callback != null) {
                            callback.callback(globalConfig);
                        }
                    } else {
                        if (callback != null) {
                            callback.callback(null);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.callback(null);
            }
        }
    }

    public static void getChannelInfo(final ReposListener<ChannelInfo> callback) {
        JSONObject reqJson = new JSONObject();

        try {
            reqJson.put("userid", "");
            reqJson.put("gameid", Globals.getGameBeanSafe().gameUid);
            reqJson.put("entry_type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpProxy.postJson(getZalvetraUrl("getZalvetraChannelList"), reqJson, new HttpProxy.HttpProxyCallback() {
            @Override
            public void respond(int statusCode, String message, JSONObject response) {
                Log.i(TAG, "getZalvetraChannelList:" + response);
                // optInt returns 0 when "result" is missing, so a 200 reply without that field
                // counts as success.
                if (statusCode == SUCCESS && response.optInt("result") == 0) {
                    ChannelInfo channelInfo = ChannelInfo.parse(response);
                    Globals.setChannelInfo(channelInfo);
                    if (callback != null) {
                        callback.callback(channelInfo);
                    }
                } else {
                    if (callback != null) {
                        callback.callback(null);
                    }
                }
            }
        });
    }


    private static String getZalvetraUrl(String param) {
        return String.format("https://%s/app/zalvetra/%s", Constants.HTTP_DOMAIN, param);
    }

    public interface ReposListener<T> {
        void callback(T result);
    }
}
