/*
 * Drives one LE GATT client: it opens the link, finds the device service, enables change delivery
 * on the read characteristic and writes outgoing bytes to the write characteristic. The calls must
 * go in order: connect stores the gatt, a successful connected state starts service discovery, and
 * onServicesDiscovered sets both characteristics and calls readyListener with null. sendData does
 * nothing until writeCharacteristic is set. Any other state change calls disconnectListener with
 * the status and an empty message, and disconnect releases the gatt. The remaining callbacks only
 * log or defer to the base class.
 */
package com.belmeno.mgpa.bilink.base

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.os.Build
import com.belmeno.mgpa.bilink.connect.ble.Characteristics
import com.belmeno.mgpa.bilink.util.BiLinkLog
import com.belmeno.mgpa.toolkit.util.AppUtil

internal class BleConnection(private var readyListener: ResultCallback?, private var disconnectListener: FailCallback?) :
    BluetoothGattCallback() {

    // region Attributes
    private val logTag = "[BiLink]|[Ble]"
    /**
     * Set by connect and cleared by disconnect; callbacks use this field rather than their gatt
     * argument when they issue calls.
     */
    private var gatt: BluetoothGatt? = null
    /**
     * Both are null until service discovery succeeds.
     */
    private var notifyCharacteristic: BluetoothGattCharacteristic? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null

    private var connected: Boolean = false
    // endregion

    // region BluetoothGattCallback
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    ) {
        BiLinkLog.debugf(logTag, "[BleConnection]|[onCharacteristicChanged]: value: %s", value)
    }


    override fun onCharacteristicRead(
        gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic,
        value: ByteArray, status: Int
    ) {
        BiLinkLog.debugf(logTag, "[BleConnection]|[onCharacteristicRead]: status: %d, %s", status, value.contentToString())
    }


    override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        BiLinkLog.debugf(logTag, "[BleConnection]|[onCharacteristicWrite]: status: %d", status)
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        try {
            BiLinkLog.debugf(logTag, "[BleConnection]|[onConnectionStateChange]: status: %d, newStatus: %d", status, newState)
            if (BluetoothGatt.GATT_SUCCESS == status && BluetoothProfile.STATE_CONNECTED == newState) {
                // Discovery runs asynchronously; its result comes back in onServicesDiscovered.
                this.gatt?.discoverServices()
                connected = true
            } else {
                connected = false
                // Covers both a failed status and any non-connected state, e.g. status 0 with
                // STATE_DISCONNECTED.
                disconnectListener?.onFail(status, "")
            }
        } catch (e: Throwable) {
            BiLinkLog.logException(logTag + "[BleConnection]|[onConnectionStateChange] error:", e)
        }
    }

    override fun onDescriptorRead(
        gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor,
        status: Int, value: ByteArray
    ) {
        BiLinkLog.debugf(logTag, "[BleConnection]|[onDescriptorRead]: status: %d, value: %s", status, value)
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
        BiLinkLog.debugf(logTag, "[BleConnection]|[onDescriptorWrite]: status: %d", status)
    }

    override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
        BiLinkLog.debugf(logTag, "[BleConnection]|[onMtuChanged]: mtu: %d, status: %d", mtu, status)
    }

    override fun onPhyRead(gatt: BluetoothGatt?, txPhy: Int, rxPhy: Int, status: Int) {
        super.onPhyRead(gatt, txPhy, rxPhy, status)
    }

    override fun onPhyUpdate(gatt: BluetoothGatt?, txPhy: Int, rxPhy: Int, status: Int) {
        super.onPhyUpdate(gatt, txPhy, rxPhy, status)
    }

    override fun onReadRemoteRssi(gatt: BluetoothGatt?, rssi: Int, status: Int) {
        super.onReadRemoteRssi(gatt, rssi, status)
    }

    override fun onReliableWriteCompleted(gatt: BluetoothGatt?, status: Int) {
        BiLinkLog.debugf(logTag, "[BleConnection]|[onReliableWriteCompleted]: status: %d", status)
    }

    override fun onServiceChanged(gatt: BluetoothGatt) {
        BiLinkLog.debugf(logTag, "[BleConnection]|[onServiceChanged]: gatt: %s", gatt)
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        BiLinkLog.debugf(logTag, "[BleConnection]|[onServicesDiscovered]: status: %d", status)
        try {
            val service = gatt.getService(Characteristics.UUID_SERVICE_DEVICE)
            if (service == null) {
                BiLinkLog.error(logTag, "[BleConnection]|[onServicesDiscovered]: service is null!")
            }
            // The read characteristic carries incoming data, so notifications are switched on for
            // it, not for the write one.
            notifyCharacteristic = service.getCharacteristic(Characteristics.READ_CHARACTERISTIC)
            writeCharacteristic = service.getCharacteristic(Characteristics.WRITE_CHARACTERISTIC)
            // Enables local delivery of its changes to onCharacteristicChanged.
            this.gatt?.setCharacteristicNotification(notifyCharacteristic, true)
            // Signals that the link is ready to send.
            readyListener?.onResult(null)
        } catch (e: Throwable) {
            BiLinkLog.logException(logTag + "[BleConnection]|[onServicesDiscovered] error:", e)
        }
    }
    // endregion

    fun connect(device: BluetoothDevice): BleConnection {

        try {
            // From API 23 the LE transport is requested explicitly; autoConnect false makes a
            // direct connection attempt. If connectGatt throws, the error is logged and gatt stays
            // null.
            gatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                device.connectGatt(AppUtil.getAppContext(), false, this, BluetoothDevice.TRANSPORT_LE)
            } else {
                device.connectGatt(AppUtil.getAppContext(), false, this)
            }
        } catch (e: Throwable) {
            BiLinkLog.logException(logTag + "[BleConnection]|[open] error:", e)
        }
        // Returns itself so the extension in BleUtilsKt can create and connect in one expression.
        return this

    }

    fun sendData(data: ByteArray) {
        try {
            writeCharacteristic?.let { characteristic ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    gatt?.writeCharacteristic(
                        characteristic, data,
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    )
                } else {
                    characteristic.value = data
                    gatt?.writeCharacteristic(characteristic)
                }
            }

        } catch (e: Throwable) {
            BiLinkLog.logException(logTag + "[BleConnection]|[sendData] error:", e)
        }
    }

    fun disconnect() {
        // disconnect precedes close so the link is torn down before the client is released;
        // clearing gatt then makes sendData a no-op.
        gatt?.disconnect()
        gatt?.close()
        gatt = null
        connected = false
    }

}
