/*
 * Bridges publish-side callbacks from the ITransSharePublishListener stub to an IPublishListener
 * and logs each one at debug level. Connect, disconnect and status events are forwarded with their
 * values unchanged. An incoming share is first wrapped, with its ReceiveData, into a ShareReceiver
 * bean, so the listener gets one object instead of the raw binder receiver.
 */
package com.belmeno.mgpa.bilink.connect.honor.stub;

import com.belmeno.mgpa.bilink.connect.honor.IPublishListener;
import com.belmeno.mgpa.bilink.connect.honor.ITransSharePublishListener;
import com.belmeno.mgpa.bilink.connect.honor.ITransShareReceiver;
import com.belmeno.mgpa.bilink.connect.honor.ReceiveData;
import com.belmeno.mgpa.bilink.connect.honor.ShareDevice;
import com.belmeno.mgpa.bilink.connect.honor.bean.ShareReceiver;
import com.belmeno.mgpa.bilink.connect.honor.utils.LogKit;

public class SharePublishListener extends ITransSharePublishListener.Stub {
    private static final String TAG = "SharePublishListener";

    private IPublishListener mPublish;

    public SharePublishListener(IPublishListener l) {
        mPublish = l;
    }

    @Override
    public void onConnect(int errCode, ShareDevice shareDevice) {
        LogKit.d(TAG, "onConnect " + errCode);
        // With a null listener, each event is only logged.
        if (mPublish != null) {
            mPublish.onConnect(errCode, shareDevice);
        }
    }

    @Override
    public void onDisconnect(int errCode) {
        LogKit.d(TAG, "onDisconnect " + errCode);
        if (mPublish != null) {
            mPublish.onDisconnect(errCode);
        }
    }

    @Override
    public void onShareReceive(ITransShareReceiver shareReceiver, ReceiveData data) {
        LogKit.d(TAG, "onShareReceive " + shareReceiver);
        // The ShareReceiver is built before the null check, so it is created for every incoming
        // share even when no listener exists.
        ShareReceiver receiver = new ShareReceiver(shareReceiver, data);
        if (mPublish != null) {
            mPublish.onShareReceive(receiver);
        }
    }

    @Override
    public void onStatusChanged(int status) {
        LogKit.d(TAG, "onStatusChanged " + status);
        if (mPublish != null) {
            mPublish.onStatusChanged(status);
        }
    }

}
