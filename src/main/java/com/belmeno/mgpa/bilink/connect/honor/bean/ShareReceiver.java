/*
 * Wraps a remote receiver binder for one incoming transfer, letting the caller cancel, reject or
 * confirm it and look up the sending device. The trans id and preview data are read once from
 * ReceiveData when the object is built and are then served locally. The other methods call across
 * the binder each time and return -10 (or null for getSenderDevice) when the binder is missing or
 * the call throws.
 */
package com.belmeno.mgpa.bilink.connect.honor.bean;

import android.os.Environment;
import android.os.RemoteException;

import com.belmeno.mgpa.bilink.connect.honor.ITransShareReceiver;
import com.belmeno.mgpa.bilink.connect.honor.ITransferListener;
import com.belmeno.mgpa.bilink.connect.honor.ReceiveData;
import com.belmeno.mgpa.bilink.connect.honor.ShareDevice;
import com.belmeno.mgpa.bilink.connect.honor.stub.TransferCallback;
import com.belmeno.mgpa.bilink.connect.honor.utils.LogKit;

public class ShareReceiver {

    private static final String TAG = "ShareReceiver";
    private ITransShareReceiver mReceiver;
    private int mTransId = 0;
    private byte[] mPreviewData;

    /**
     * A null receiveData leaves the trans id at 0 and the preview data null.
     */
    public ShareReceiver(ITransShareReceiver tss, ReceiveData receiveData) {
        this.mReceiver = tss;
        if (receiveData != null) {
            this.mTransId = receiveData.getTransId();
            this.mPreviewData = receiveData.getPreviewData();
        }
    }

    /**
     * 取消接收
     *
     * @return == 0 means successful request, <0 means error
     */
    public int cancel() {
        if (mReceiver != null) {
            try {
                return mReceiver.cancelReceive();
            } catch (RemoteException e) {
                LogKit.e(TAG, "cancel " + e.getMessage());
                return -10;
            }
        }
        return -10;
    }

    /**
     * 确认接收
     *
     * @param filePath 存储路径
     * @param callback 确认结果回调
     * @return == 0 means successful request, <0 means error
     */
    public int confirm(String filePath, ITransferListener callback) {
        if (mReceiver != null) {
            try {
                // The listener is wrapped so the service can call back across the binder.
                TransferCallback cb = new TransferCallback(callback);
                return mReceiver.confirm(filePath, cb);
            } catch (RemoteException e) {
                LogKit.e(TAG, "confirm " + e.getMessage());
            }
        }
        return -10;
    }

    /**
     * get file preview data
     *
     * @return preview data
     */
    public byte[] getPreviewData() {
        return mPreviewData;
    }

    /**
     * Asks the service each time, with no caching; null on failure.
     */
    public ShareDevice getSenderDevice() {
        if (mReceiver != null) {
            try {
                return mReceiver.getSenderDevice();
            } catch (RemoteException e) {
                LogKit.e(TAG, "get sender device ex: " + e.getMessage());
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
        return mTransId;
    }

    /**
     * 拒绝接收
     *
     * @return == 0 means successful request, <0 means error
     */
    public int reject() {
        if (mReceiver != null) {
            try {
                return mReceiver.reject();
            } catch (RemoteException e) {
                LogKit.e(TAG, "reject " + e.getMessage());
                return -10;
            }
        }
        return -10;
    }

    /**
     * Saves to the root path of primary external storage.
     */
    public int confirm(ITransferListener callback) {
        return confirm(Environment.getExternalStorageDirectory().getPath(), callback);
    }
}
