/*
 * Wraps the remote sender returned by ShareManager.sendFile so the caller can cancel the transfer
 * and read its receiver and trans id. Remote failures return -10, or null for the receiver device.
 */
package com.belmeno.mgpa.bilink.connect.honor.bean;

import android.os.RemoteException;

import com.belmeno.mgpa.bilink.connect.honor.ITransShareSender;
import com.belmeno.mgpa.bilink.connect.honor.ShareDevice;
import com.belmeno.mgpa.bilink.connect.honor.utils.LogKit;

public class ShareSender {

    private static final String TAG = "ShareSender";

    private ITransShareSender mSender;
    /**
     * 0 means not fetched yet; filled lazily by getTransId.
     */
    private int mTransId = 0;

    public ShareSender(ITransShareSender tss) {
        this.mSender = tss;
    }

    /**
     * 取消发送
     *
     * @return == 0 means successful request, <0 means error
     */
    public int cancel() {
        if (mSender != null) {
            try {
                return mSender.cancelSend();
            } catch (RemoteException e) {
                LogKit.e(TAG, "cancel send ex: " + e.getMessage());
                return -10;
            }
        }
        return -10;
    }

    public ShareDevice getReceiverDevice() {
        if (mSender != null) {
            try {
                return mSender.getReceiverDevice();
            } catch (RemoteException e) {
                LogKit.e(TAG, "get receiver device ex: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * get trans id
     *
     * @return trans id
     */
    public int getTransId() {
        // The first call asks the service and caches the answer. If the service returns 0, that 0
        // is returned and the next call asks again; with no sender the method ends with -10.
        if (mTransId == 0 && mSender != null) {
            try {
                mTransId = mSender.getTransId();
                return mTransId;
            } catch (RemoteException e) {
                LogKit.e(TAG, "get trans id ex: " + e.getMessage());
                return -10;
            }
        }
        // cached id from an earlier call
        return mTransId != 0 ? mTransId : -10;
    }
}
