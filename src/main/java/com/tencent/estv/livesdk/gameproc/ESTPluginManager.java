/*
 * Static entry points the host game calls to drive the live plugin: each one logs, often checks
 * CallFilter and an availability query, then delegates to the ESTPluginStarter singleton. init
 * must come first; it sets up the game caller in ESTGameData and hands the starter a JSON bundle
 * of launch parameters. Methods that take a productId first ask available(productId) for a JSON
 * string and act only when its "type" field is "1", while the pop-window and start-parameter
 * methods use the boolean available2 instead. callGameFacade runs the other way, passing plugin
 * messages to the game and reacting to control messages.
 */
package com.tencent.estv.livesdk.gameproc;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.livesdk.ForegroundCheck;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.estv.livesdk.utils.CallFilter;
import com.tencent.estv.livesdk.utils.ESTPluginTool;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.MSDKUtil;
import com.tencent.estv.shadow.common.whitelist.LocalSwitchBean;

import org.json.JSONObject;

public class ESTPluginManager {

    private static final String TAG = "livesdk_ESTPluginMgr";

    public static void init(Context context, String initParam, int engineType) {

        // The local switch is read before the null-context check below, and its isSameProcess flag
        // is later passed to the starter's init.
        LocalSwitchBean switchBean = ESTPluginTool.readLocalSwitch(context, initParam);
        L.d(TAG, "method init, context: " + context + ", params: " + initParam + ", engineType: " + engineType);
        L.d(TAG, "live_sdk_version: 10190890021");

        if (context == null) {
            return;
        }
        // The game caller is set before the starter is initialised, so messages arriving through
        // callGameFacade can reach the game.
        ESTGameData.getInstance().initGameCaller(initParam, engineType);

        // The bundle carries the raw init string, engine type, MSDK parameters, the serialized
        // switch bean and this process's pid; the same string is kept in mParams and passed to
        // init.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("init", initParam);
        jsonObject.addProperty("engine_type", Integer.valueOf(engineType));
        jsonObject.addProperty("msdk_param", MSDKUtil.getMsdkParam());
        jsonObject.addProperty("local_switch", GsonUtils.toJson(switchBean));
        jsonObject.addProperty("host_pid", Integer.valueOf(android.os.Process.myPid()));
        ESTPluginStarter.getInstance().mParams = jsonObject.toString();

        ESTPluginStarter.getInstance().init(context, jsonObject.toString(), switchBean.isSameProcess);
    }

    public static boolean firePlugin(Context context, String productId, int source) {
        L.d(TAG, "method firePlugin, productId: " + productId + ", source: " + source);

        // A filtered call returns false before any availability query or launch.
        if (CallFilter.isFilter("ESTPluginManager.firePlugin")) {
            return false;
        }
        boolean result = false;
        try {
            JSONObject availableResult = new JSONObject(available(productId));
            // getString throws when "type" is absent, and the JSONObject constructor throws on a
            // non-JSON reply; both land in the outer catch, so the method returns false.
            if (TextUtils.equals(availableResult.getString("type"), "1")) {
                try {
                    if (context instanceof Activity) {
                        L.d(TAG, "register foreground check");
                        // A failure to register the foreground check is only logged; the plugin
                        // still fires.
                        new ForegroundCheck().init(((Activity) context).getApplication());
                    }
                } catch (Exception e) {
                    L.e(TAG, "register foreground error : " + e.getMessage());
                }
                // Set before firing, and cleared again in callGameFacade when an exit message
                // arrives.
                ForegroundCheck.isEnterToBox = true;
                ESTPluginStarter.getInstance().firePlugin(productId, source);
                result = true;
            } else {
                result = false;
                L.d(TAG, "firePlugin failed, AvailAbleResult = " + availableResult);
            }
        } catch (Exception e) {
            L.e(TAG, "firePlugin failed, err = " + e.getMessage());
        }
        return result;
    }

    public static boolean openPopWindow() {
        L.d(TAG, "method openPopWindow");

        if (CallFilter.isFilter("ESTPluginManager.openPopWindow")) {
            return false;
        }
        boolean result = false;
        // available2 gates the pop window; when it is false the starter is never called and false
        // is returned.
        if (available2()) {
            result = ESTPluginStarter.getInstance().openPopWindow();
        }
        return result;
    }

    public static boolean openCommunityPop() {
        L.d(TAG, "method openPopupWindowSlap");

        if (CallFilter.isFilter("ESTPluginManager.openCommunityPop")) {
            return false;
        }
        boolean result = false;
        // Same gate as openPopWindow, but delegates to openPopupWindowSlap.
        if (available2()) {
            result = ESTPluginStarter.getInstance().openPopupWindowSlap();
        }
        return result;
    }

    public static String available(String productId) {
        String result = ESTPluginStarter.getInstance().available(productId);
        L.d(TAG, "method available, productId: " + productId + ", return: " + result);
        return result;
    }

    public static boolean available2() {
        boolean result = ESTPluginStarter.getInstance().available2();
        L.d(TAG, "method available2, return: " + result);
        return result;
    }

    public static boolean getSwitch(String key) {
        boolean result = ESTPluginStarter.getInstance().getSwitch(key);
        L.d(TAG, "method getSwitch, key: " + key + ", return: " + result);
        return result;
    }

    public static boolean closeFloatPlayer(String productId, String initParam) {
        L.d(TAG, "method close FloatPlayer product = " + productId + ", params = " + initParam);
        boolean result = false;
        try {
            // Same availability rule as firePlugin: only type "1" sends the close request, wrapped
            // as {"init": initParam}; any parse error is logged and false is returned.
            JSONObject availableResult = new JSONObject(available(productId));
            if (TextUtils.equals(availableResult.getString("type"), "1")) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("init", initParam);
                result = ESTPluginStarter.getInstance().closeFloatPlayer(jsonObject.toString());
            } else {
                result = false;
            }
        } catch (Exception e) {
            L.e(TAG, "params error : " + e.getMessage());
        }
        return result;
    }

    public static boolean hideFloatPlayer(String productId, String initParam) {
        L.d(TAG, "method hide FloatPlayer product = " + productId + ", params = " + initParam);
        boolean result = false;
        try {
            JSONObject availableResult = new JSONObject(available(productId));
            if (TextUtils.equals(availableResult.getString("type"), "1")) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("init", initParam);
                // Besides init, the hide request sets float_source and float_hide_source to 1.
                jsonObject.addProperty("float_source", Integer.valueOf(1));
                jsonObject.addProperty("float_source", Integer.valueOf(1));
                jsonObject.addProperty("float_hide_source", Integer.valueOf(1));

                result = ESTPluginStarter.getInstance().hideFloatPlayer(jsonObject.toString());
            } else {
                result = false;
            }
        } catch (Exception e) {
            L.e(TAG, "params error : " + e.getMessage());
        }
        return result;
    }

    public static boolean showFloatPlayer(String productId, String initParam) {
        L.d(TAG, "method show floatPlayer product = " + productId + ", params = " + initParam);
        boolean result = false;
        try {
            JSONObject availableResult = new JSONObject(available(productId));
            if (TextUtils.equals(availableResult.getString("type"), "1")) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("init", initParam);
                // The show request adds float_source 1 to the init wrapper.
                jsonObject.addProperty("float_source", Integer.valueOf(1));
                result = ESTPluginStarter.getInstance().showFloatPlayer(jsonObject.toString());
            } else {
                result = false;
            }
        } catch (Exception e) {
            L.e(TAG, "params error : " + e.getMessage());
        }
        return result;
    }

    public static boolean notifyFloatPlayer2Back(String initParam) {
        L.d(TAG, "method notifyFloatPlayer2Back, params = " + initParam);
        boolean result = false;
        try {
            // Unlike the other float-player calls, this one skips the availability check and
            // passes initParam unwrapped.
            result = ESTPluginStarter.getInstance().notifyFloatPlayer(initParam);
        } catch (Exception e) {
            L.e(TAG, "params error : " + e.getMessage());
        }
        return result;
    }

    public static void updateStartParams(Context context, String initParams) {
        L.d(TAG, String.format("method updateStartParams, Context = %s, params = %s", context, initParams));

        // A null context or an unavailable plugin makes the update a silent no-op.
        if (context == null) {
            return;
        }
        if (available2()) {
            ESTPluginStarter.getInstance().updateStartParams(context, initParams);
        }
    }

    public static boolean quitLiveSdk(Context context, String initParams) {
        L.d(TAG, String.format("method quitLiveSdk, Context = %s, params = %s", context, initParams));

        // Returns false for a null context without reaching the starter; otherwise the starter's
        // result is returned.
        if (context == null) {
            return false;
        }
        return ESTPluginStarter.getInstance().quitLiveSdk(initParams);
    }

    public static void callGameFacade(String message) {
        // The message is forwarded to the game first when a caller exists. The three checks that
        // follow are independent ifs, so one message can trigger more than one of them.
        if (ESTGameData.getInstance().gameCaller != null) {
            ESTGameData.getInstance().gameCaller.call(message);
        }
        if (ESTProcManager.isExitBoxTV(message)) {
            ForegroundCheck.isEnterToBox = false;
        }
        if (ESTProcManager.shouldSaveSPFile(message)) {
            ESTPluginStarter.getInstance().saveSPFile(message);
        }
        // A kill-and-init message quits the SDK with an empty parameter string, then reinitialises
        // after a 200 delay passed to Delayer.doDelay, so reInit does not run in the same call as
        // the quit.
        if (ESTProcManager.isKillAndInitProc(message)) {
            ESTPluginStarter.getInstance().quitLiveSdk("");
            Delayer.doDelay(200, new Runnable() {
                @Override
                public void run() {
                    ESTPluginStarter.getInstance().reInit();
                }
            });
        }
    }

    public static boolean openCommunity(String params) {
        L.d(TAG, "method openCommunity, url = " + params);

        // Only openCommunity is filtered here; getAnchorBusList and openAnchorRoom below forward
        // straight to the starter with no filter or availability check.
        if (CallFilter.isFilter("ESTPluginManager.openCommunity")) {
            return false;
        }
        return ESTPluginStarter.getInstance().openCommunity(params);
    }

    public static void getAnchorBusList(String params) {
        L.d(TAG, "method getAnchorBusList, param]= " + params);

        ESTPluginStarter.getInstance().getAnchorBusList(params);
    }

    public static void openAnchorRoom(String params) {
        L.d(TAG, "method openAnchorRoom, param = " + params);
        ESTPluginStarter.getInstance().openAnchorRoom(params);
    }

}
