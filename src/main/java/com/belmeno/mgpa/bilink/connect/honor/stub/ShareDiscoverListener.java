/*
 * Relays device-discovery events from the ITransShareDiscoverListener stub to the wrapped
 * IDiscoverListener. Found, changed and lost devices pass through as the same ShareDevice objects,
 * and status changes pass through with their cause value.
 */
package com.belmeno.mgpa.bilink.connect.honor.stub;

import com.belmeno.mgpa.bilink.connect.honor.IDiscoverListener;
import com.belmeno.mgpa.bilink.connect.honor.ITransShareDiscoverListener;
import com.belmeno.mgpa.bilink.connect.honor.ShareDevice;
import com.belmeno.mgpa.bilink.connect.honor.utils.LogKit;

public class ShareDiscoverListener extends ITransShareDiscoverListener.Stub {
    private IDiscoverListener mListener;

    public ShareDiscoverListener(IDiscoverListener l) {
        mListener = l;
    }

    @Override
    public void onDeviceChanged(ShareDevice shareDevice) {
        // Every callback checks for a null listener, so a proxy built without one quietly discards
        // events.
        if (mListener != null) {
            mListener.onDeviceChanged(shareDevice);
        }
    }

    @Override
    public void onDeviceFound(ShareDevice shareDevice) {
        if (mListener != null) {
            mListener.onDeviceFound(shareDevice);
        }
    }

    @Override
    public void onDeviceLost(ShareDevice shareDevice) {
        if (mListener != null) {
            mListener.onDeviceLost(shareDevice);
        }
    }

    @Override
    public void onStatusChanged(int cause) {
        // Only status changes are logged here, under a literal tag instead of a TAG constant.
        LogKit.i("HsDiscoverListener", "onStatusChanged: " + cause);
        if (mListener != null) {
            mListener.onStatusChanged(cause);
        }
    }
}
