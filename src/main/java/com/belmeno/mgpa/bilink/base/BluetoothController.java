/*
 * Interface for a Bluetooth channel: register result and failure callbacks, start, connect to a
 * BluetoothDevice, send BiLinkMessage objects and release.
 */
package com.belmeno.mgpa.bilink.base;

import android.bluetooth.BluetoothDevice;

public interface BluetoothController {
    void setListener(ResultCallback success, FailCallback fail);

    void start();

    void connect(BluetoothDevice device, ResultCallback connect, FailCallback fail);

    void send(BiLinkMessage message);

    void release();
}
