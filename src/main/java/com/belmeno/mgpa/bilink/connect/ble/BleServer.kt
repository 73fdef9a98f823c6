/*
 * Advertises this device over BLE as a connectable server and owns the GATT service object that
 * peers use after connecting. startAdvertising takes the advertiser from the system adapter and
 * starts it with high-power settings, a main packet holding the uuid and server instance name, and
 * a scan response holding the nickname and service uuid. The result arrives on advertiseCallback,
 * which forwards to the callbacks stored by the latest startAdvertising call. Settings and
 * payloads are built lazily once and reused, and the same callback object is passed to
 * stopAdvertising, which the Android advertiser needs to find the running advertisement.
 */
package com.belmeno.mgpa.bilink.connect.ble

import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.Context
import android.os.ParcelUuid

import com.belmeno.mgpa.bilink.base.AppContextProvider
import com.belmeno.mgpa.bilink.base.BiLinkConfig
import com.belmeno.mgpa.bilink.base.BleServerCallback
import com.belmeno.mgpa.bilink.base.ErrorCode
import com.belmeno.mgpa.bilink.base.FailCallback
import com.belmeno.mgpa.bilink.base.BiLinkMessageListener
import com.belmeno.mgpa.bilink.base.ResultCallback
import com.belmeno.mgpa.bilink.game.BiLinkGameManager

/**
 * <p>
 * 类描述：为server提供广播。不依赖wifi p2p
 * </p>
 */
class BleServer {
    private var advertiser: BluetoothLeAdvertiser? = null
    private var successCallback: ResultCallback? = null
    private var failCallback: FailCallback? = null
    private val mContext: Context by lazy { AppContextProvider.getAppContext() }
    private val mGattService: BleServerCallback by lazy {
        BleServerCallback()
    }
    /**
     * A timeout of 0 keeps advertising until it is stopped; connectable lets scanners open a GATT
     * connection.
     */
    private val mHighPowerConfig: AdvertiseSettings by lazy {
        AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
            .setTimeout(0)
            .setConnectable(true)
            .build()
    }
    private val mLowPowerConfig: AdvertiseSettings by lazy {
        AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW)
            .setTimeout(0)
            .setConnectable(true)
            .build()
    }
    /**
     * Built on first use from BiLinkGameManager.initInfo and then reused, so a uuid or instance
     * name set later is not advertised; a null initInfo puts an empty byte array under id 102.
     */
    private val advertiseDataCache: AdvertiseData by lazy {
        val uuid = BiLinkGameManager.initInfo?.uuid ?: ""

        AdvertiseData.Builder()
            .setIncludeDeviceName(false)
            .setIncludeTxPowerLevel(true)
            .addManufacturerData(
                102,
                uuid.toByteArray()
            )
            .addManufacturerData(
                103,
                BiLinkConfig.getServerInstanceName().toByteArray()
            )
            .build()
    }
    /**
     * Cached the same way as advertiseDataCache. The nickname goes here to leave room in the main
     * packet.
     */
    private val scanResponseCache: AdvertiseData by lazy {
        val nickName = BiLinkGameManager.initInfo?.nickName ?: ""
        AdvertiseData.Builder()
            .addManufacturerData(101, nickName.toByteArray())
            .addServiceUuid(ParcelUuid(Characteristics.UUID_SERVICE_DEVICE))
            .build()
    }
    /**
     * Success is reported with a null result and failures with the code mapped by
     * ErrorCode.fromAdvertiseError and an empty message; after reset both callbacks are null and
     * results are dropped.
     */
    private val advertiseCallback: AdvertiseCallback = object : AdvertiseCallback() {
        override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
            successCallback?.onResult(null)
        }

        override fun onStartFailure(errorCode: Int) {
            failCallback?.onFail(ErrorCode.fromAdvertiseError(errorCode), "")
        }
    }

    private fun getGattService(): BleServerCallback {
        return mGattService
    }

    private fun getHighPowerConfig(): AdvertiseSettings {
        return mHighPowerConfig
    }

    private fun getScanResponse(): AdvertiseData {
        return scanResponseCache
    }

    /**
     * Each read calls openServer on the GATT service and returns its result.
     */
    val isReady: Boolean
        get() = getGattService().openServer()

    /**
     * Callbacks are cleared before stopping, so a start result that arrives late reaches no one;
     * closeServer is then called on the GATT service.
     */
    fun reset() {
        successCallback = null
        failCallback = null
        advertiser?.stopAdvertising(advertiseCallback)
        getGattService().closeServer()
    }

    /**
     * Unlike reset, leaves the stored callbacks and the GATT service untouched.
     */
    fun stopAdvertising() {
        advertiser?.stopAdvertising(advertiseCallback)
    }

    private fun getAdvertiseData(): AdvertiseData {
        return advertiseDataCache
    }

    private val context: Context
        get() = mContext

    /**
     * The callbacks are stored before the start so a quick result finds them.
     * bluetoothLeAdvertiser is null when Bluetooth is off; then nothing starts and neither
     * callback is called.
     */
    fun startAdvertising(success: ResultCallback, fail: FailCallback) {
        val bluetoothAdapter =
            (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        successCallback = success
        failCallback = fail
        advertiser = bluetoothAdapter.bluetoothLeAdvertiser
        advertiser?.startAdvertising(
            getHighPowerConfig(),
            getAdvertiseData(),
            getScanResponse(),
            advertiseCallback
        )
    }

    /**
     * Messages from connected peers reach listener through the lazily created GATT service; a
     * later call hands it a new listener.
     */
    fun addGattListener(listener: BiLinkMessageListener) {
        getGattService().setListener(listener)
    }
}
