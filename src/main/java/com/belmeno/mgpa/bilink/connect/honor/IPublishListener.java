package com.belmeno.mgpa.bilink.connect.honor;

import com.belmeno.mgpa.bilink.connect.honor.bean.ShareReceiver;

/**
 * Has the same connect callbacks as IConnectListener, plus share receipt and status.
 */
public interface IPublishListener {

    void onConnect(int i, ShareDevice shareDevice);

    void onDisconnect(int i);

    void onShareReceive(ShareReceiver shareReceiver);

    void onStatusChanged(int i);
}
