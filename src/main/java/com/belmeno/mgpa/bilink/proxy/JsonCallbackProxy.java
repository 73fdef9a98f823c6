/*
 * Packs each callback into a JSON object with the keys actionType, argInt1, argInt2 and argString1
 * to argString3, then passes its string form to BiLinkNativeBridge.notifyBiLinkInfoToGame. A
 * discovery start, for example, gives actionType 101, both ints 0 and three empty strings.
 */
package com.belmeno.mgpa.bilink.proxy;

import com.belmeno.mgpa.bilink.BiLinkNativeBridge;
import com.belmeno.mgpa.bilink.ConnectActionListener;
import com.belmeno.mgpa.bilink.DiscoverActionListener;
import com.belmeno.mgpa.bilink.TransferActionListener;
import com.belmeno.mgpa.bilink.game.CallbackType;
import com.belmeno.mgpa.bilink.util.BiLinkLog;

import org.json.JSONObject;

public class JsonCallbackProxy extends BaseCallbackProxy implements DiscoverActionListener, ConnectActionListener, TransferActionListener {
    private boolean enabled = true;

    public JsonCallbackProxy(CallbackType callbackType) {
        super(callbackType);
    }

    @Override
    protected void sendAction(BaseCallbackProxy.ActionListener actionListener, int code, int param, String data1, String data2, String data3) {
        if (this.enabled) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("actionType", actionListener.getActionCode());
                jsonObject.put("argInt1", code);
                jsonObject.put("argInt2", param);
                // Null strings are not replaced here. org.json's put removes the key for a null
                // value, so that key is missing from the output.
                jsonObject.put("argString1", data1);
                jsonObject.put("argString2", data2);
                jsonObject.put("argString3", data3);
                BiLinkNativeBridge.notifyBiLinkInfoToGame(jsonObject.toString());
            } catch (Throwable e) {
                BiLinkLog.errorf("Callback: invoke unity send message exception. Method: " + actionListener, new Object[0]);
            }
        } else {
            BiLinkLog.errorf("Callback: unity send message is not available!", new Object[0]);
        }
    }


}
