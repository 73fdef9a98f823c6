/*
 * Delivers callbacks to a Unity game by calling UnityPlayer.UnitySendMessage through reflection.
 * The target is the game object "TGPABiLinkGameObject" and its "NotifyBiLinkInfoToGame" method,
 * and the payload uses the same JSON layout as JsonCallbackProxy. Reflection lets the class load
 * without Unity on the classpath. The lookup runs once, in the constructor; if it fails, every
 * later event is only logged as an error.
 */
package com.belmeno.mgpa.bilink.proxy;

import com.belmeno.mgpa.bilink.ConnectActionListener;
import com.belmeno.mgpa.bilink.DiscoverActionListener;
import com.belmeno.mgpa.bilink.TransferActionListener;
import com.belmeno.mgpa.bilink.game.CallbackType;
import com.belmeno.mgpa.bilink.util.BiLinkLog;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class UnityCallbackProxy extends BaseCallbackProxy implements DiscoverActionListener, ConnectActionListener, TransferActionListener {
    private Class unityPlayerClass;
    private Method sendMessageMethod;
    private boolean available;
    private String gameObjectName;

    public UnityCallbackProxy(CallbackType callbackType) {
        super(callbackType);
        this.unityPlayerClass = null;
        this.sendMessageMethod = null;
        this.available = false;
        this.gameObjectName = "TGPABiLinkGameObject";
        // available is set only here and nothing in this class retries the lookup, so UnityPlayer
        // must already be loadable when the proxy is built.
        this.available = this.checkUnityPlayer();
    }

    private boolean checkUnityPlayer() {
        try {
            // The null checks keep a class or method that was already found from being looked up
            // again.
            if (this.unityPlayerClass == null) {
                this.unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            }

            if (this.sendMessageMethod == null) {
                this.sendMessageMethod = this.unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            }

            return true;
        } catch (Throwable e) {
            BiLinkLog.errorf("Callback: check unity player send message error.", new Object[0]);
            return false;
        }
    }

    @Override
    protected void sendAction(BaseCallbackProxy.ActionListener actionListener, int code, int param, String data1, String data2, String data3) {
        if (this.available) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("actionType", actionListener.getActionCode());
                jsonObject.put("argInt1", code);
                jsonObject.put("argInt2", param);
                jsonObject.put("argString1", data1);
                jsonObject.put("argString2", data2);
                jsonObject.put("argString3", data3);
                // UnitySendMessage is static, so invoke ignores its receiver argument, and passing
                // the Class object works the same as passing null.
                this.sendMessageMethod.invoke(this.unityPlayerClass, this.gameObjectName, "NotifyBiLinkInfoToGame", jsonObject.toString());
            } catch (Throwable e) {
                BiLinkLog.errorf("Callback: invoke unity send message exception. Method: " + actionListener, new Object[0]);
            }
        } else {
            BiLinkLog.errorf("Callback: unity send message is not available!", new Object[0]);
        }
    }
}
