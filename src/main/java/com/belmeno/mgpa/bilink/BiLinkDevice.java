/*
 * Represents one peer found by BLE scanning, Wi-Fi P2P discovery or the local network, built by
 * one static factory per source and stamped with the elapsed-realtime clock. Records for the same
 * peer are merged with update, which matches on uuid and only overwrites fields the newer record
 * has filled in. equals treats a shared uuid or a shared Wi-Fi address as the same device, and
 * deepCopy gives an independent copy whose protocol set is not shared.
 */
package com.belmeno.mgpa.bilink;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belmeno.mgpa.bilink.base.BiLinkConfig;
import com.belmeno.mgpa.bilink.base.LocalNetDevice;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.Serializable;
import java.util.Objects;
import java.util.TreeSet;

public class BiLinkDevice implements Serializable {

    public String nickName = "";


    public String name = "";

    public String uuid = "";

    /**
     * Holds a DeviceType value; each factory sets it to the source it reads from.
     */
    public int type = BiLinkConstants.DeviceType.UNKNOWN;

    public String wifiAddress = "";

    public String bleAddress = "";

    public boolean isConnected = false;


    /**
     * Not set by any factory; copied by deepCopy but left untouched by update.
     */
    public int status;

    public String hostAddress = "";

    public String localAddress = "";

    /**
     * Stores DeviceType values, one per discovery source seen; as a TreeSet it keeps them sorted
     * and without duplicates while update merges sources.
     */
    public TreeSet<Integer> supportProtocol = new TreeSet<>();
    /**
     * Holds a ConnectMode value, unlike supportProtocol which holds DeviceType values.
     */
    public int usedProtocol = BiLinkConstants.ConnectMode.MODE_UNKNOWN;

    /**
     * Taken from SystemClock.elapsedRealtimeNanos, which counts from boot including sleep, so it
     * suits age comparisons but not wall-clock display.
     */
    public long timestampNanos;

    public int stage = BiLinkStage.NOP.stage;

    /**
     * Returns null for a null result, a null device, or data that fails the check below. The three
     * manufacturer-specific payloads are decoded with the platform default charset, and only
     * nickName, not name, is filled from the advertised device name.
     */
    public static BiLinkDevice fromBleScanResult(ScanResult scanResult) {
        if (scanResult == null) {
            return null;
        }
        BluetoothDevice bluetoothDevice = scanResult.getDevice();
        if (bluetoothDevice == null) {
            return null;
        }

        ScanRecord scanRecord = scanResult.getScanRecord();
        String serviceNameStr = "";
        String deviceName = "";
        String uuidStr = "";
        if (scanRecord != null) {
            byte[] serverNameData = scanRecord.getManufacturerSpecificData(103);
            if (serverNameData != null) {
                serviceNameStr = new String(serverNameData);
            }
            byte[] deviceNameData = scanRecord.getManufacturerSpecificData(101);
            if(deviceNameData != null){
                deviceName = new String(deviceNameData);
            }
            byte[] uuidData = scanRecord.getManufacturerSpecificData(102);
            if (uuidData != null) {
                uuidStr = new String(uuidData);
            }
        }

        // Because serviceNameStr starts as an empty string, the equals call runs even when no scan
        // record was present, and the record is then rejected unless the configured name is also
        // empty.
        if (TextUtils.isEmpty(uuidStr) || TextUtils.isEmpty(deviceName) || !serviceNameStr.equals(BiLinkConfig.getServerInstanceName())) {
            //uuid或name为空，或服务名不匹配时，为无效数据
            return null;
        }

        BiLinkDevice device = new BiLinkDevice();
        device.nickName = deviceName;
        device.bleAddress = bluetoothDevice.getAddress();
        device.uuid = uuidStr;
        device.type = BiLinkConstants.DeviceType.BLE;
        device.supportProtocol.add(BiLinkConstants.DeviceType.BLE);
        device.timestampNanos = SystemClock.elapsedRealtimeNanos();
        device.stage = BiLinkStage.NOP.stage;

        return device;
    }




    /**
     * The input is not checked for null. uuid stays empty, so update only merges this record with
     * another that also has an empty uuid, and equals relies on the Wi-Fi address.
     */
    public static BiLinkDevice fromWifiP2pDevice(WifiP2pDevice wifiP2pDevice) {
        BiLinkDevice wifiDevice = new BiLinkDevice();
        wifiDevice.name = wifiP2pDevice.deviceName;
        wifiDevice.wifiAddress = wifiP2pDevice.deviceAddress;
        wifiDevice.type = BiLinkConstants.DeviceType.WIFI_P2P;
        wifiDevice.supportProtocol.add(BiLinkConstants.DeviceType.WIFI_P2P);
        wifiDevice.timestampNanos = SystemClock.elapsedRealtimeNanos();
        wifiDevice.stage = BiLinkStage.NOP.stage;

        return wifiDevice;
    }


    /**
     * A missing nickname becomes "unknown"; unlike the other factories it carries the stage over
     * from the source device.
     */
    public static BiLinkDevice fromLocalNetDevice(LocalNetDevice device) {
        BiLinkDevice localNetDevice = new BiLinkDevice();
        localNetDevice.uuid = device.uuid;
        localNetDevice.nickName = StringUtil.isEmpty(device.nickName)?"unknown":device.nickName;
        localNetDevice.type = BiLinkConstants.DeviceType.LOCAL_NET;
        localNetDevice.supportProtocol.add(BiLinkConstants.DeviceType.LOCAL_NET);
        localNetDevice.localAddress = device.address;
        localNetDevice.timestampNanos = SystemClock.elapsedRealtimeNanos();
        localNetDevice.stage = device.stage;
        return localNetDevice;
    }

    /**
     * Copies every field; a null supportProtocol becomes an empty set rather than staying null.
     */
    public BiLinkDevice deepCopy() {
        BiLinkDevice copy = new BiLinkDevice();
        copy.nickName = this.nickName;
        copy.name = this.name;
        copy.uuid = this.uuid;
        copy.type = this.type;
        copy.wifiAddress = this.wifiAddress;
        copy.bleAddress = this.bleAddress;
        copy.isConnected = this.isConnected;
        copy.hostAddress = this.hostAddress;
        copy.localAddress = this.localAddress;
        copy.status = this.status;
        copy.timestampNanos = this.timestampNanos;
        copy.usedProtocol = this.usedProtocol;
        if(supportProtocol != null){
            copy.supportProtocol = new TreeSet<>(this.supportProtocol);
        }else {
            copy.supportProtocol = new TreeSet<>();
        }
        copy.stage = this.stage;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BiLinkDevice device = (BiLinkDevice) o;
        return (!TextUtils.isEmpty(uuid) && uuid.equals(device.uuid))
                || (!TextUtils.isEmpty(wifiAddress) && wifiAddress.equals(device.wifiAddress));
    }

    /**
     * With every hash equal, hash-based sets and maps of devices fall back to comparing with
     * equals across one bucket, which stays consistent with equals but scans linearly.
     */
    @Override
    public int hashCode() {
        // Equality may rest on either uuid or wifiAddress, so no field-based hash is consistent.
        return 0;
    }


    @Override
    public String toString() {
        return "BiLinkDevice{" +
                "name='" + name + '\'' +
                ", uuid='" + uuid + '\'' +
                ", type=" + type +
                ", wifiAddress='" + wifiAddress + '\'' +
                ", bleAddress='" + bleAddress + '\'' +
                ", isConnected=" + isConnected +
                ", status=" + status +
                ", type=" + type +
                ", hostAddress=" + hostAddress +
                ", localAddress='" + localAddress +
                ", supportProtocol=" + supportProtocol +
                ", usedProtocol=" + usedProtocol +
                ", stage=" + stage +
                '}';
    }

    /**
     * Does nothing unless the uuids are equal strings, and two empty uuids count as equal. Empty
     * strings in the newer record and a NOP stage keep the current values, while usedProtocol and
     * isConnected are always taken from the newer record. Protocols are added, never removed, and
     * type, status and timestampNanos are not updated.
     */
    public void update(BiLinkDevice device) {
        if(device != null && uuid.equals(device.uuid)) {
            if(!StringUtil.isEmpty(device.name)) {
                name = device.name;
            }
            if(!StringUtil.isEmpty(device.nickName)) {
                nickName = device.nickName;
            }
            if(!StringUtil.isEmpty(device.hostAddress)) {
                hostAddress = device.hostAddress;
            }
            if(!StringUtil.isEmpty(device.localAddress)) {
                localAddress = device.localAddress;
            }
            if(!StringUtil.isEmpty(device.bleAddress)) {
                bleAddress = device.bleAddress;
            }
            if(!StringUtil.isEmpty(device.wifiAddress)) {
                wifiAddress = device.wifiAddress;
            }

            if(device.stage != BiLinkStage.NOP.stage) {
                stage = device.stage;
            }
            usedProtocol = device.usedProtocol;

            isConnected = device.isConnected;

            supportProtocol.addAll(device.supportProtocol);

        }
    }
}
