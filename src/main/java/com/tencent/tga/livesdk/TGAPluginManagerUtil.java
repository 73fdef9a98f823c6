package com.tencent.tga.livesdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.loopj.android.tgahttp.Configs.Configs;
import com.loopj.android.tgahttp.httputil.HttpBaseUrlProxy;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.utils.LOG;
import com.tencent.tga.livesdk.uitl.NoDoubleClickUtils;
import com.tencent.tga.livesdk.uitl.TGAPluginConstant;
import com.tencent.tga.livesdk.uitl.VersionUtil;
import com.tencent.tga.livesdk.update.bean.ConfigRsp;
import com.tencent.tga.livesdk.update.proxy.PopWindowV72Proxy;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The plugin's manager in the process that runs it (the app's own, or the plugin process through
 * PluginProcessService). Init reads the account (token) and the config answer (context); when the
 * config's tv_switch is on, it copies the plugin APK from the assets, checks it against the MD5
 * that the config's update_cfg names (if any), loads it on a thread of its own and asks for the
 * automated popup window when that switch is on. A start that comes before both have ended is
 * saved and replayed (TGAPluginRestoreManager). The game's data is handed to the plugin at start.
 */
public class TGAPluginManagerUtil {

    private static final String TAG = TGAPluginConstant.TGA_LOG_PREFIX + "TGAPluginManagerUtil";

    private static TGAPluginManagerUtil sManager;

    private final ExecutorService installExecutor = Executors.newSingleThreadExecutor();

    private PluginAccountBean bean = new PluginAccountBean();
    private ConfigRsp config = new ConfigRsp();
    private Context context;
    private volatile boolean popWindowAnswered;
    private String popWindow = "";
    private String simulateBattle;
    private String startParams;
    private String friendShip;
    private String heroInfo;

    public static synchronized TGAPluginManagerUtil getManager() {
        if (sManager == null) {
            sManager = new TGAPluginManagerUtil();
        }
        return sManager;
    }

    public static void init(String token, String context, Context appContext) {
        getManager().doInit(token, context, appContext);
    }

    public static boolean available(int position) {
        return getManager().bean.available;
    }

    public static void firePlugin(String token, int position) {
        getManager().doFirePlugin(token, position);
    }

    public static void initSimulateBattle(String message) {
        getManager().simulateBattle = message;
    }

    public static void updateStartParams(String message) {
        getManager().startParams = message;
    }

    public static void initFriendShip(String message) {
        getManager().friendShip = message;
    }

    public static void initHeroInfo(String message) {
        getManager().heroInfo = message;
    }

    public static void callPluginMidasBack(String message) {
        LOG.e(TAG, "callPluginMidasBack " + message);
    }

    public static void callPluginMidasPayForRecommendGoodsBack(String message) {
        LOG.e(TAG, "callPluginMidasPayForRecommendGoodsBack " + message);
    }

    public static void callPluginShowPopSm(String message) {
        LOG.e(TAG, "callPluginShowPopSm " + message);
    }

    private synchronized void doInit(String token, String rsp, Context appContext) {
        context = appContext.getApplicationContext();
        bean = new PluginAccountBean();
        config = parseConfig(rsp);
        popWindowAnswered = false;
        TGAPluginTool.initSwitch(bean);
        SgameConfig.initConfig(bean.mTestIP);
        TGAPluginTool.initAccountData(bean, token, "", bean.mCustomOpenid);
        TGAPluginTool.initHttpConfig(bean);
        TGAPluginReportUtils.initSubprocessBeacon(context, token);
        if (config.tv_switch != 1) {
            LOG.e(TAG, "tv_switch is off");
            TGAPluginReportUtils.newBuilder().setPosition(TGAPluginReportUtils.Position.init_load_plugin).setError("tv_switch off").report();
            return;
        }
        try {
            File dir = context.getDir("tga_plugin", Context.MODE_PRIVATE);
            TGAPluginInstallTool.doCopyApkAndFireRequest(dir.getPath(), bean, context, new TGAPluginInstallTool.EventFinish() {
                @Override
                public void onFinish(String... args) {
                    onApkCopied(args[0], args[1]);
                }
            });
        } catch (Exception e) {
            LOG.e(TAG, "copy plugin apk error " + e.getMessage());
            TGAPluginReportUtils.newBuilder().setPosition(TGAPluginReportUtils.Position.init_load_plugin).setError("copy apk exception", e).report();
        }
    }

    private void onApkCopied(String md5, String version) {
        if (!TextUtils.isEmpty(config.plugin_md5) && !config.plugin_md5.equalsIgnoreCase(md5)) {
            LOG.e(TAG, "plugin apk md5 " + md5 + " is not " + config.plugin_md5);
            TGAPluginReportUtils.newBuilder().setPosition(TGAPluginReportUtils.Position.init_load_plugin).setError("apk md5 not match").report();
            return;
        }
        bean.available = true;
        TGAPluginInstallTool.doInstallApk(bean, context, true, installExecutor, null);
        requestPopWindow(md5, version);
    }

    private void requestPopWindow(String md5, String version) {
        if (config.automated_window_switch != 1) {
            onPopWindowAnswered();
            return;
        }
        final PopWindowV72Proxy.Param param = new PopWindowV72Proxy.Param();
        param.pluginVer = version;
        param.pluginMd5 = md5;
        param.appid = bean.appid;
        param.gameId = Configs.GAME_ID;
        param.game_ver = bean.gameVer;
        param.os_ver = String.valueOf(Build.VERSION.SDK_INT);
        param.model = VersionUtil.getModel();
        param.clientType = Configs.CLIENT_TYPE;
        try {
            param.accountType = Integer.parseInt(bean.accountType);
        } catch (NumberFormatException ignored) {
        }
        param.areaId = bean.areaid;
        param.uid = bean.gameUid;
        param.openid = bean.openid;
        param.automatedWindowSourceid = config.automated_window_sourceid;
        param.heroInfo = heroInfo;
        TGAPluginReportUtils.newBuilder().setPosition(TGAPluginReportUtils.Position.init_request_window).report();
        new PopWindowV72Proxy().postReq(context, new HttpBaseUrlProxy.Callback() {
            @Override
            public void onSuc(int errorCode) {
                if (param.popup_window_entry == 1) {
                    popWindow = param.resultstr;
                }
                onPopWindowAnswered();
            }

            @Override
            public void onFail(int errorCode) {
                onPopWindowAnswered();
            }
        }, param);
    }

    private void onPopWindowAnswered() {
        popWindowAnswered = true;
        TGAPluginRestoreManager.getInstance().restoreFromRequest();
    }

    /**
     * Throws when the plugin cannot be started (init has not made it available). A second start
     * within a second is dropped.
     */
    private void doFirePlugin(String token, int position) {
        if (!bean.available) {
            throw new IllegalStateException("plugin is not available");
        }
        if (NoDoubleClickUtils.isFastDoubleClick()) {
            LOG.e(TAG, "firePlugin dropped: double start");
            return;
        }
        if (bean.dlPluginPackage == null || !popWindowAnswered) {
            TGAPluginRestoreManager.getInstance().save(position, token);
            return;
        }
        DLIntent intent = new DLIntent(bean.dlPluginPackage.packageName, null);
        intent.putExtra("token", token);
        intent.putExtra("position", position);
        intent.putExtra("pop_window", popWindow);
        intent.putExtra("simulate_battle", simulateBattle);
        intent.putExtra("start_params", startParams);
        intent.putExtra("friend_ship", friendShip);
        intent.putExtra("hero_info", heroInfo);
        int result = DLPluginManager.getInstance(context).startPluginActivity(context, intent);
        TGAPluginReportUtils.MonitorBuilder builder = TGAPluginReportUtils.newBuilder().setPosition(TGAPluginReportUtils.Position.fire_plugin_execute);
        if (result != DLPluginManager.START_RESULT_SUCCESS) {
            builder.setError("start plugin result " + result);
        }
        builder.report();
    }

    /**
     * The config answer's keys that the plugin uses: {config_key:{tv_switch, automated_window_switch,
     * automated_window_sourceid, update_cfg:{plugin_md5}}}.
     */
    private static ConfigRsp parseConfig(String rsp) {
        ConfigRsp config = new ConfigRsp();
        try {
            JSONObject json = new JSONObject(rsp);
            JSONObject keys = json.optJSONObject("config_key");
            if (keys != null) {
                config.tv_switch = keys.optInt("tv_switch");
                config.automated_window_switch = keys.optInt("automated_window_switch");
                config.automated_window_sourceid = keys.optString("automated_window_sourceid");
                JSONObject update = keys.optJSONObject("update_cfg");
                if (update != null) {
                    config.plugin_md5 = update.optString("plugin_md5");
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "config answer error " + e.getMessage());
        }
        return config;
    }
}
