package com.tencent.estv.livesdk.gameproc.callmethod;

import com.tencent.estv.livesdk.IPluginController;

/**
 * A handler in the game process for one call from the SDK; function is the call's id, under which
 * callback answers it.
 */
public abstract class BaseGameCaller {
    protected final String mFunction;
    private final IPluginController mPluginController;

    public BaseGameCaller(String function, IPluginController pluginController) {
        mFunction = function;
        mPluginController = pluginController;
    }

    public abstract void call(String param, byte[] data);

    protected void callback(int code, String msg) {
        mPluginController.invokeCallback(mFunction, code, msg);
    }
}
