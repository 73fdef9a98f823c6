/*
 * Callback for a published endpoint: connect and disconnect results, incoming shares and status
 * changes.
 */
package com.belmeno.mgpa.bilink.connect.honor;

import com.belmeno.mgpa.bilink.connect.honor.bean.ShareReceiver;

public interface IPublishListener {

    void onConnect(int errCode, ShareDevice shareDevice);

    void onDisconnect(int errCode);

    void onShareReceive(ShareReceiver shareReceiver);

    void onStatusChanged(int status);
}
