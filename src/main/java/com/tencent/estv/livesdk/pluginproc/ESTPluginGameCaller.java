package com.tencent.estv.livesdk.pluginproc;

import com.tencent.estv.shadow.common.whitelist.GameCaller;
import com.tencent.estv.shadow.common.whitelist.PluginCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The plugin's way to the game: a call to a game-process handler gets an id, and its callback
 * waits under that id for callbackPlugin. A message for the engine has no answer; its callback
 * hears 0 once the message is handed on.
 */
public class ESTPluginGameCaller implements GameCaller {
    private final ESTGameCallback mGameCallback;
    private final Map<String, PluginCallback> mCallbacks = new ConcurrentHashMap<>();
    private final AtomicInteger mNextId = new AtomicInteger();

    public ESTPluginGameCaller(ESTGameCallback gameCallback) {
        mGameCallback = gameCallback;
    }

    @Override
    public void callGameProcess(String method, String param, byte[] data, PluginCallback callback) {
        String id = method + "#" + mNextId.incrementAndGet();
        if (callback != null) {
            mCallbacks.put(id, callback);
        }
        mGameCallback.callGameProcess(id, method, param, data);
    }

    @Override
    public void callGameEngine(String message, PluginCallback callback) {
        mGameCallback.callGameEngine(message);
        if (callback != null) {
            callback.onCallback(0, "");
        }
    }

    /** Hands a game-process handler's answer to the callback waiting under its id. */
    public void callbackPlugin(String callFuncUniqueId, int code, String json) {
        PluginCallback callback = mCallbacks.remove(callFuncUniqueId);
        if (callback != null) {
            callback.onCallback(code, json);
        }
    }
}
