/*
 * Runs the GATT server side of the BLE link. openServer builds one primary service with two
 * characteristics, opens a server with this object as its callback and registers the service, and
 * the overridden callbacks then answer what connected clients do. Plain characteristic writes
 * become messages at once. Prepared (long) writes are gathered per device in preparedValues and
 * only become a message when onExecuteWrite commits them. Messages go to the listener given to
 * setListener, so it should be set before clients write.
 */
package com.belmeno.mgpa.bilink.base

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.Context

import com.belmeno.mgpa.bilink.connect.ble.Characteristics
import com.belmeno.mgpa.toolkit.util.AppUtil
import com.belmeno.mgpa.bilink.util.BiLinkLog

class BleServerCallback : BluetoothGattServerCallback() {

    /**
     * Set by openServer and used by every callback that sends a response; while it is null,
     * responses are skipped.
     */
    private var gattServer: BluetoothGattServer? = null
    private val tag = "[BiLink]|[Ble]"
    private var listener: BiLinkMessageListener? = null
    /**
     * Reassembly buffers for prepared writes, one per device, with a null device sharing a single
     * slot; filled in onCharacteristicWriteRequest and removed in onExecuteWrite.
     */
    private val preparedValues = HashMap<BluetoothDevice?, ByteArray>()

    fun setListener(listener: BiLinkMessageListener?) {
        this.listener = listener
    }


    /**
     * Returns the Boolean from addService, or false when no manager or server could be obtained or
     * any step throws; the outcome of adding the service arrives later in onServiceAdded.
     */
    fun openServer(): Boolean {
        try {
            val service = BluetoothGattService(
                Characteristics.UUID_SERVICE_DEVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY
            )

            // no properties, read permission only
            val communicationCharacteristic = BluetoothGattCharacteristic(
                Characteristics.READ_CHARACTERISTIC,
                0,
                BluetoothGattCharacteristic.PERMISSION_READ
            )

            // Writable only; writes to it land in onDescriptorWriteRequest, which logs and echoes
            // them.
            val communicationDescriptor = BluetoothGattDescriptor(
                Characteristics.DESCRIP_NOTIFY,
                BluetoothGattDescriptor.PERMISSION_WRITE
            )

            communicationCharacteristic.addDescriptor(communicationDescriptor)
            service.addCharacteristic(communicationCharacteristic)

            // The writable characteristic clients send commands through; its writes reach
            // onCharacteristicWriteRequest.
            val controlCharacteristic =
                BluetoothGattCharacteristic(
                    Characteristics.WRITE_CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE
                )

            val controlDescriptor =
                BluetoothGattDescriptor(
                    Characteristics.WRITE_DESCRIPTOR,
                    BluetoothGattDescriptor.PERMISSION_WRITE
                )
            controlCharacteristic.addDescriptor(controlDescriptor)
            service.addCharacteristic(controlCharacteristic)

            val manager =
                AppUtil.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?


            val server = manager?.openGattServer(AppUtil.getAppContext(), this)
            // Stored before addService is checked, so closeServer can still close a server whose
            // service failed to register.
            gattServer = server

            val kk = server?.addService(service)
            // kk is null only when server is null, meaning the manager was missing or
            // openGattServer returned null.
            if (kk == null) {
                return false
            }
            BiLinkLog.debug(tag, "[BleServer]|[openServer]: addService: $kk")
            return kk
        } catch (e: Throwable) {
            BiLinkLog.errorf(tag, "[BleServer]|[openServer]: exception:", e)
            return false
        }

    }

    /**
     * Only logs the request; no response is sent from here.
     */
    override fun onCharacteristicReadRequest(
        device: BluetoothDevice?,
        requestId: Int,
        offset: Int,
        characteristic: BluetoothGattCharacteristic?
    ) {
        BiLinkLog.debug(tag, "[BleServer]|[onCharacteristicReadRequest]: ")
    }

    override fun onCharacteristicWriteRequest(
        device: BluetoothDevice?,
        requestId: Int,
        characteristic: BluetoothGattCharacteristic?,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray?
    ) {
        BiLinkLog.debug(tag, "[BleServer]|[onCharacteristicWriteRequest]:")
        try {
            // The characteristic is not inspected, so writes to either characteristic take the
            // same path.
            if (preparedWrite) {
                // Fragments of a long write are collected until onExecuteWrite.
                val data = value ?: ByteArray(0)
                // Grows the device's buffer to cover offset + data.size, zero-padding any gap. For
                // example, 20 bytes at offset 0 and then 12 bytes at offset 20 give a 32-byte
                // buffer, while a fragment that fits inside the buffer only overwrites it.
                val buf = preparedValues[device] ?: ByteArray(0)
                val merged = if (buf.size < offset + data.size) buf.copyOf(offset + data.size) else buf
                data.copyInto(merged, offset)
                preparedValues[device] = merged
                // Echoes the fragment back as the response value.
                gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value)
                return
            }
            // A null value, or one that toMessage maps to null, produces no message, but the write
            // is still answered with success.
            value?.let {
                val msg = it.toMessage()
                msg?.let {
                    listener?.onMessage(it)
                }
            }
            // Sent whether or not responseNeeded is set; skipped if a step above throws.
            gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, "".toByteArray())
        } catch (e: Throwable) {
            BiLinkLog.errorf(tag, "[BleServer]|[onCharacteristicWriteRequest]: exception:", e)
        }
    }

    /**
     * Only logs the change; connection state is not tracked here.
     */
    override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
        BiLinkLog.debugf(
            tag,
            "[BleServer]|[onConnectionStateChange]: %s; status: %d; newState: %d",
            device.address,
            status,
            newState
        )
    }

    override fun onDescriptorReadRequest(
        device: BluetoothDevice?,
        requestId: Int,
        offset: Int,
        descriptor: BluetoothGattDescriptor?
    ) {
        BiLinkLog.debug(tag, "[BleServer]|[onDescriptorReadRequest]: ")
    }

    override fun onDescriptorWriteRequest(
        device: BluetoothDevice?,
        requestId: Int,
        descriptor: BluetoothGattDescriptor?,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray?
    ) {

        try {
            var valueStr: String? = null
            if (null != value) {
                // contentToString turns the bytes into a readable list of values for the log.
                valueStr = value.contentToString()
            }
            BiLinkLog.debugf(tag, "[BleServer]|[onDescriptorWriteRequest]: valueStr: %s", valueStr)
            // Echoes the written value at the same offset; the descriptor value itself is not
            // stored.
            gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value)
        } catch (e: Throwable) {
            BiLinkLog.errorf(tag, "[BleServer]|[onDescriptorWriteRequest]: exception", e)
        }
    }

    override fun onExecuteWrite(device: BluetoothDevice?, requestId: Int, execute: Boolean) {
        super.onExecuteWrite(device, requestId, execute)
        try {
            // Removed before execute is checked, so a cancelled long write (execute false)
            // discards its fragments instead of leaving them for the next one.
            val data = preparedValues.remove(device)
            if (execute && data != null) {
                data.toMessage()?.let {
                    listener?.onMessage(it)
                }
            }
            // Also answered with success when nothing was buffered for the device.
            gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null)
        } catch (e: Throwable) {
            BiLinkLog.errorf(tag, "[BleServer]|[onExecuteWrite]: exception:", e)
        }
    }

    /**
     * This and the following PHY and notification overrides only delegate to the base class.
     */
    override fun onMtuChanged(device: BluetoothDevice?, mtu: Int) {
        super.onMtuChanged(device, mtu)
    }

    override fun onNotificationSent(device: BluetoothDevice?, status: Int) {
        super.onNotificationSent(device, status)
    }

    override fun onPhyRead(device: BluetoothDevice?, txPhy: Int, rxPhy: Int, status: Int) {
        super.onPhyRead(device, txPhy, rxPhy, status)
    }

    override fun onPhyUpdate(device: BluetoothDevice?, txPhy: Int, rxPhy: Int, status: Int) {
        super.onPhyUpdate(device, txPhy, rxPhy, status)
    }

    /**
     * Receives the asynchronous result of the addService call in openServer; it is only logged.
     */
    override fun onServiceAdded(status: Int, service: BluetoothGattService?) {
        BiLinkLog.debugf(tag, "[BleServer]|[onServiceAdded]: status: %s; service: %s", status, service)
    }

    fun closeServer() {
        // Closes the server opened by openServer; does nothing if openServer never obtained one.
        gattServer?.close()
    }
}
