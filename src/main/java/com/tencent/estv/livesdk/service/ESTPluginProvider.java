package com.tencent.estv.livesdk.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.estv.livesdk.pluginproc.ESTPluginExecutor;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.InitState;
import com.tencent.estv.shadow.common.whitelist.PluginDataHolder;

/**
 * The SDK's side of the bridge, in the plugin process (":estPlugin"): each call from the game
 * process (ESTPluginStarter, through ContentResolver.call) names an ESTPluginExecutor method, with
 * its string argument and extras; the answer is under KEY_RESULT. The game's host callback is a
 * Messenger, whose messages reach the game process's main thread.
 */
public class ESTPluginProvider extends ContentProvider {
    static final String KEY_RESULT = "result";
    static final String KEY_HOST = "host";
    static final String KEY_SOURCE = "source";
    static final String KEY_CODE = "code";
    static final String KEY_JSON = "json";
    static final String KEY_METHOD = "method";
    static final String KEY_DATA = "data";
    static final int MSG_GAME_ENGINE = 1;
    static final int MSG_GAME_PROCESS = 2;

    static Uri uri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".estvplugin");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return dispatch(getContext(), method, arg, extras);
    }

    static Bundle dispatch(Context context, String method, String arg, Bundle extras) {
        ESTPluginExecutor executor = ESTPluginExecutor.Holder.INSTANCE;
        Bundle result = new Bundle();
        switch (method) {
            case "setHostCallback":
                executor.setHostCallback(new MessengerHostCallback(new Messenger(extras.getBinder(KEY_HOST))));
                break;
            case "init":
                // Another player: the init flow runs again for them.
                if (InitState.isInitialed() && ESTPluginExecutor.isChangeUser(arg, PluginDataHolder.getInstance().initParam)) {
                    InitState.curState = InitState.UNINITIALIZED;
                    InitData.getInstance().shouldUseH5 = false;
                }
                executor.init(context, arg);
                break;
            case "available":
                result.putString(KEY_RESULT, executor.available(context, arg));
                break;
            case "available2":
                result.putBoolean(KEY_RESULT, executor.available2(context));
                break;
            case "getSwitch":
                result.putBoolean(KEY_RESULT, executor.getSwitch(arg));
                break;
            case "closeFloatPlayer":
                result.putBoolean(KEY_RESULT, executor.closeFloatPlayer(context, arg));
                break;
            case "hideFloatPlayer":
                result.putBoolean(KEY_RESULT, executor.hideFloatPlayer(context, arg));
                break;
            case "showFloatPlayer":
                result.putBoolean(KEY_RESULT, executor.showFloatPlayer(context, arg));
                break;
            case "notifyFloatPlayer":
                result.putBoolean(KEY_RESULT, executor.notifyFloatPlayer(context, arg));
                break;
            case "firePlugin":
                executor.firePlugin(context, arg, extras.getInt(KEY_SOURCE));
                break;
            case "openPopWindow":
                result.putBoolean(KEY_RESULT, executor.openPopWindow(context));
                break;
            case "openPopupWindowSlap":
                result.putBoolean(KEY_RESULT, executor.openPopupWindowSlap(context));
                break;
            case "updateStartParams":
                result.putBoolean(KEY_RESULT, executor.updateStartParams(arg));
                break;
            case "quitLive":
                result.putBoolean(KEY_RESULT, executor.quitLive(arg));
                break;
            case "invokeCallback":
                executor.invokeCallback(arg, extras.getInt(KEY_CODE), extras.getString(KEY_JSON));
                break;
            case "openCommunity":
                result.putBoolean(KEY_RESULT, executor.openCommunity(context, arg));
                break;
            case "getAnchorBusList":
                executor.getAnchorBusList(context, arg);
                break;
            case "openAnchorRoom":
                executor.openAnchorRoom(context, arg);
                break;
            default:
                return null;
        }
        return result;
    }

    /** The game process's host callback, reached through its Messenger. */
    private static class MessengerHostCallback implements IHostCallback {
        private final Messenger mMessenger;

        MessengerHostCallback(Messenger messenger) {
            mMessenger = messenger;
        }

        @Override
        public void callGameEngine(String message) throws RemoteException {
            Bundle data = new Bundle();
            data.putString(KEY_JSON, message);
            send(MSG_GAME_ENGINE, data);
        }

        @Override
        public void callGameProcess(String callFuncUniqueId, String method, String param, byte[] bytes) throws RemoteException {
            Bundle data = new Bundle();
            data.putString(KEY_RESULT, callFuncUniqueId);
            data.putString(KEY_METHOD, method);
            data.putString(KEY_JSON, param);
            data.putByteArray(KEY_DATA, bytes);
            send(MSG_GAME_PROCESS, data);
        }

        private void send(int what, Bundle data) throws RemoteException {
            Message message = Message.obtain(null, what);
            message.setData(data);
            mMessenger.send(message);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
