/*
 * Delivers callbacks straight to native code through BiLinkNativeBridge.notifyBiLinkInfoToGameV2.
 * It passes the action code, the two ints and the three strings as separate arguments instead of
 * one JSON string.
 */
package com.belmeno.mgpa.bilink.proxy;

import com.belmeno.mgpa.bilink.BiLinkNativeBridge;
import com.belmeno.mgpa.bilink.ConnectActionListener;
import com.belmeno.mgpa.bilink.DiscoverActionListener;
import com.belmeno.mgpa.bilink.TransferActionListener;
import com.belmeno.mgpa.bilink.game.CallbackType;
import com.belmeno.mgpa.bilink.util.BiLinkLog;

public class DirectCallbackProxy extends BaseCallbackProxy implements DiscoverActionListener, ConnectActionListener, TransferActionListener {
    /**
     * enabled starts as true; while it is false, each event is dropped and an error is logged.
     */
    private boolean enabled = true;

    public DirectCallbackProxy(CallbackType callbackType) {
        super(callbackType);
    }

    @Override
    protected void sendAction(BaseCallbackProxy.ActionListener actionListener, int code, int param, String data1, String data2, String data3) {
        if (this.enabled) {
            // Nulls are replaced with "" before the native call, so the bridge always gets three
            // non-null strings.
            if (data1 == null) {
                data1 = "";
            }

            if (data2 == null) {
                data2 = "";
            }

            if (data3 == null) {
                data3 = "";
            }

            BiLinkNativeBridge.notifyBiLinkInfoToGameV2(actionListener.getActionCode(), code, param, data1, data2, data3);
        } else {
            BiLinkLog.errorf("Callback: unity send message is not available!", new Object[0]);
        }
    }

}
