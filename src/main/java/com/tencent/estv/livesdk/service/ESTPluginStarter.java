package com.tencent.estv.livesdk.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.gameproc.ESTPluginManager;
import com.tencent.estv.livesdk.gameproc.callmethod.BaseGameCaller;
import com.tencent.estv.livesdk.gameproc.callmethod.MidasPayCaller;
import com.tencent.estv.livesdk.gameproc.callmethod.ShareFunGameCaller;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.SPUtils;

import org.json.JSONObject;

/**
 * The game process's side of the live-video SDK. The SDK (ESTPluginExecutor) runs in the plugin
 * process behind ESTPluginProvider, or, when the local switch asks for the same process, in this
 * one through the same dispatch. What the SDK sends back arrives on the main thread: a message for
 * the engine goes to ESTPluginManager.callGameFacade; a call for a game-process handler ("midasPay"
 * or "share") runs that handler, which answers the SDK through invokeCallback.
 */
public class ESTPluginStarter implements IPluginController {
    private static final String TAG = "livesdk_ESTPluginStarter";
    private static final String NOT_AVAILABLE = "{\"type\":\"3\"}";
    private static final ESTPluginStarter INSTANCE = new ESTPluginStarter();

    /** The payload of the last init. */
    public String mParams;
    private Context mContext;
    private boolean mSameProcess;
    private Messenger mHostMessenger;

    public static ESTPluginStarter getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return mContext;
    }

    public void init(Context context, String params, boolean sameProcess) {
        mContext = context;
        mSameProcess = sameProcess;
        Bundle extras = new Bundle();
        extras.putBinder(ESTPluginProvider.KEY_HOST, hostMessenger().getBinder());
        call("setHostCallback", null, extras);
        call("init", params, null);
    }

    /** Runs the game's last init again, the local switch read anew. */
    public void reInit() {
        try {
            JSONObject params = new JSONObject(mParams);
            ESTPluginManager.init(mContext, params.optString("init"), params.optInt("engine_type"));
        } catch (Exception e) {
            L.e(TAG, "reInit failed: " + e.getMessage());
        }
    }

    public void firePlugin(String productId, int source) {
        Bundle extras = new Bundle();
        extras.putInt(ESTPluginProvider.KEY_SOURCE, source);
        call("firePlugin", productId, extras);
    }

    public boolean openPopWindow() {
        return booleanOf(call("openPopWindow", null, null));
    }

    public boolean openPopupWindowSlap() {
        return booleanOf(call("openPopupWindowSlap", null, null));
    }

    public String available(String productId) {
        Bundle result = call("available", productId, null);
        return result == null ? NOT_AVAILABLE : result.getString(ESTPluginProvider.KEY_RESULT, NOT_AVAILABLE);
    }

    public boolean available2() {
        return booleanOf(call("available2", null, null));
    }

    public boolean getSwitch(String key) {
        return booleanOf(call("getSwitch", key, null));
    }

    public boolean closeFloatPlayer(String params) {
        return booleanOf(call("closeFloatPlayer", params, null));
    }

    public boolean hideFloatPlayer(String params) {
        return booleanOf(call("hideFloatPlayer", params, null));
    }

    public boolean showFloatPlayer(String params) {
        return booleanOf(call("showFloatPlayer", params, null));
    }

    public boolean notifyFloatPlayer(String params) {
        return booleanOf(call("notifyFloatPlayer", params, null));
    }

    public void updateStartParams(Context context, String params) {
        call("updateStartParams", params, null);
    }

    /** Ends the SDK's process; true once asked, as a process that dies while answering has quit. */
    public boolean quitLiveSdk(String params) {
        Bundle result = call("quitLive", params, null);
        return result == null ? mContext != null : result.getBoolean(ESTPluginProvider.KEY_RESULT);
    }

    /** Keeps the SDK's debug settings of the message ("data") for the next init. */
    public void saveSPFile(String message) {
        try {
            String data = new JSONObject(message).optString("data");
            SPUtils.SPSaveStringInMain(mContext, SPUtils.DEBUG_CONFIG_IN_GAME, data);
        } catch (Exception e) {
            L.e(TAG, "saveSPFile failed: " + e.getMessage());
        }
    }

    public boolean openCommunity(String url) {
        return booleanOf(call("openCommunity", url, null));
    }

    public void getAnchorBusList(String params) {
        call("getAnchorBusList", params, null);
    }

    public void openAnchorRoom(String params) {
        call("openAnchorRoom", params, null);
    }

    @Override
    public void invokeCallback(String callFuncUniqueId, int retCode, String retJson) {
        Bundle extras = new Bundle();
        extras.putInt(ESTPluginProvider.KEY_CODE, retCode);
        extras.putString(ESTPluginProvider.KEY_JSON, retJson);
        call("invokeCallback", callFuncUniqueId, extras);
    }

    private Bundle call(String method, String arg, Bundle extras) {
        if (mContext == null) {
            L.e(TAG, method + ": the SDK is not initialised");
            return null;
        }
        try {
            if (mSameProcess) {
                return ESTPluginProvider.dispatch(mContext.getApplicationContext(), method, arg, extras);
            }
            return mContext.getContentResolver().call(ESTPluginProvider.uri(mContext), method, arg, extras);
        } catch (Exception e) {
            L.e(TAG, method + " failed: " + e);
            return null;
        }
    }

    private static boolean booleanOf(Bundle result) {
        return result != null && result.getBoolean(ESTPluginProvider.KEY_RESULT);
    }

    private synchronized Messenger hostMessenger() {
        if (mHostMessenger == null) {
            mHostMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::handleHostMessage));
        }
        return mHostMessenger;
    }

    private boolean handleHostMessage(Message message) {
        Bundle data = message.getData();
        if (message.what == ESTPluginProvider.MSG_GAME_ENGINE) {
            ESTPluginManager.callGameFacade(data.getString(ESTPluginProvider.KEY_JSON));
            return true;
        }
        String id = data.getString(ESTPluginProvider.KEY_RESULT);
        String method = data.getString(ESTPluginProvider.KEY_METHOD);
        BaseGameCaller caller = "midasPay".equals(method) ? new MidasPayCaller(id, this)
                : "share".equals(method) ? new ShareFunGameCaller(id, this) : null;
        if (caller == null) {
            invokeCallback(id, -1, "no handler for " + method);
        } else {
            caller.call(data.getString(ESTPluginProvider.KEY_JSON), data.getByteArray(ESTPluginProvider.KEY_DATA));
        }
        return true;
    }
}
