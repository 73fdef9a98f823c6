/*
 * Adapts the caller's IConnectListener to the IShareConnectListener binder stub. It logs each
 * connect or disconnect code at info level and forwards it, with the device, unchanged.
 */
package com.belmeno.mgpa.bilink.connect.honor.stub;

import com.belmeno.mgpa.bilink.connect.honor.IConnectListener;
import com.belmeno.mgpa.bilink.connect.honor.IShareConnectListener;
import com.belmeno.mgpa.bilink.connect.honor.ShareDevice;
import com.belmeno.mgpa.bilink.connect.honor.utils.LogKit;

public class ConnectListenerProxy extends IShareConnectListener.Stub {
    private static final String TAG = "ConnectListenerProxy";
    private IConnectListener mListener;

    public ConnectListenerProxy(IConnectListener l) {
        mListener = l;
    }

    @Override
    public void onConnect(int errCode, ShareDevice device) {
        LogKit.i(TAG,"onConnect errCode:" + errCode);
        // The constructor accepts a null listener; events are then only logged and dropped.
        if (mListener != null) {
            mListener.onConnect(errCode, device);
        }
    }

    @Override
    public void onDisconnect(int errCode) {
        // The disconnect code reaches the listener as received and is not translated through
        // ErrorCode.
        LogKit.i(TAG,"onDisconnect errCode:" + errCode);
        if (mListener != null) {
            mListener.onDisconnect(errCode);
        }
    }

}
