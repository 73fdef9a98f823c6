/*
 * Keeps one process-wide record of the devices found over several channels, plus the connected
 * device, the local device and the peer's version info. Each add method first passes its raw input
 * to a channel cache or the registry, which yields a BiLinkDevice. addFoundDevice then merges that
 * device into foundDevices by uuid and tags it with a channel number: 0 for scan results, 1 for
 * Wi-Fi P2P, 2 for share devices and 3 for local network. Removal drops one tag and deletes the
 * entry once none are left, and each change to the map pushes a fresh copy to the listener. The
 * two Wi-Fi P2P handlers turn group and connection info into status changes through
 * updateConnectedDevice.
 */
package com.belmeno.mgpa.bilink.base

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pDeviceList
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.BiLinkStage
import com.belmeno.mgpa.bilink.PeerDeviceVersionInfo
import com.belmeno.mgpa.bilink.connect.honor.ShareDevice
import com.belmeno.mgpa.bilink.util.BiLinkLog

internal object DeviceManager {

    private const val tag = "[BiLink]|[DeviceMgr]"
    private var nameValue: String? = null
    private val localNetCache = LocalNetDeviceCache()
    private val shareCache = ShareDeviceCache()
    private val scanCache = ScanDeviceCache()
    private val registry = DeviceRegistry()

    /**
     * Holds the device being connected or already connected. The P2P handlers treat status 3 or
     * more as an active link, and only status 5 counts for isConnected.
     */
    private var connectedDev: BiLinkDevice? = null
    private var listener: OnDevicesListener? = null
    private val foundDevices = HashMap<String, BiLinkDevice>()
    private var peerInfo: PeerDeviceVersionInfo? = null
    private var selfDev: BiLinkDevice? = null
    var connectionId: String? = null

    val deviceName: String?
        get() = nameValue
    val connectedDevice: BiLinkDevice?
        get() = connectedDev
    val selfDevice: BiLinkDevice?
        get() = selfDev
    val foundDeviceCount: Int
        get() = foundDevices.size

    val scanDevices: Map<String, BluetoothDevice>
        get() = scanCache.getDevices()
    val shareDevices: MutableMap<String, ShareDevice>
        get() = shareCache.deviceMap
    val peerDeviceInfo: PeerDeviceVersionInfo?
        get() = peerInfo

    /**
     * A null connected device counts as not connected.
     */
    val isConnected: Boolean
        get() = connectedDev?.run {
            status == 5
        } ?: false

    @Synchronized
    fun reset() {
        LocalNetSession.clear()
        scanCache.clear()
        shareCache.clearDevices()
        registry.clear()
        localNetCache.clearDevices()
        foundDevices.clear()

        connectedDev = null
        listener = null
        peerInfo = null
        selfDev = null
        nameValue = null
    }

    fun setPeerDeviceInfo(info: PeerDeviceVersionInfo?) {
        // With a device connected, its nickName, uuid and name are replaced from the peer info.
        // Its uuid can therefore change here, and later updateConnectedDevice calls match against
        // the new one.
        peerInfo = info
        connectedDev?.let {
            it.nickName = peerInfo!!.nickName
            it.uuid = peerInfo!!.uuid
            it.name = peerInfo!!.deviceName
        }
    }

    fun setDeviceName(name: String?) {
        nameValue = name
    }

    @Synchronized
    fun updateConnectedDevice(device: BiLinkDevice?, connectStatus: Int) {
        BiLinkLog.debugf(
                tag,
                "[updateConnectedDevice]: %s, connectStatus: %d",
                device,
                connectStatus
        )
        if (device == null) {
            connectedDev = null
            return
        }
        if (connectedDev != null && connectedDev?.uuid == device.uuid) {
            connectedDev?.update(device)
            connectedDev?.status = connectStatus
        } else {
            connectedDev = device
        }
    }

    fun removeShareDevice(device: ShareDevice?) {
        removeFoundDevice(
                shareCache.removeDevice(device),
                2
        )
    }

    /**
     * Removes one channel tag from the stored entry and deletes the entry once its tags are empty;
     * for example, an entry tagged 0 and 2 that loses 2 stays with 0. A null device or an unknown
     * uuid returns before the listener is told.
     */
    private fun removeFoundDevice(
            device: BiLinkDevice?,
            protocolType: Int
            ) {
        if (device == null) {
            return
        }
        BiLinkLog.debugf(tag, "[onLostBiLinkDevice]: %s", device)
        synchronized(foundDevices) {
            foundDevices[device.uuid]?.run {
                supportProtocol.remove(protocolType)
                if (supportProtocol.isEmpty()) {
                    foundDevices.remove(device.uuid)
                }
            } ?: return
        }
        listener?.onFileListReady(foundDeviceList())
    }

    /**
     * The new listener receives the current list at once instead of waiting for the next change.
     */
    fun setDevicesListener(devicesListener: OnDevicesListener?) {
        listener = devicesListener
        devicesListener?.onFileListReady(foundDeviceList())
    }

    /** A copy of the found devices, taken under the lock, for the listener. */
    private fun foundDeviceList() = synchronized(foundDevices) { ArrayList(foundDevices.values) }

    /**
     * The first non-null device becomes the self device; later ones are merged into it through
     * update, and null clears it.
     */
    fun setSelfDeviceInfo(device: BiLinkDevice?) {
        BiLinkLog.debugf(tag, "[setSelfDeviceInfo]: %s", device)
        if (device == null) {
            selfDev = null
            return
        }
        if (null == selfDev) {
            selfDev = device
        } else {
            selfDev?.update(device)
        }
    }

    fun getFoundDevice(uuid: String): BiLinkDevice? {
        return foundDevices[uuid]
    }

    fun onDeviceInfoFound(device: LocalNetDevice?) {
        device ?: return
        addFoundDevice(
                localNetCache.addDevice(device),
                3
        )
    }

    fun addShareDevice(device: ShareDevice?) {
        addFoundDevice(
                shareCache.cacheDevice(device),
                2
        )
    }

    @Synchronized
    fun addScanResult(result: ScanResult?) {
        addFoundDevice(
                scanCache.cacheDevice(result),
                0
        )
    }

    fun addP2pDevices(list: WifiP2pDeviceList?) {
        // The registry returns the devices it derives from the list, and each one is recorded
        // under channel 1.
        for (device in registry.updateDevices(list)) {
            addFoundDevice(device, 1)
        }
    }

    fun addP2pClientDevices(
        clientList: Map<String?, String?>?,
        device: WifiP2pDevice?
    ) {
        // A null result from parseP2pDevice is ignored by addFoundDevice.
        addFoundDevice(
                registry.parseP2pDevice(clientList, device),
                1
        )
    }

    @Synchronized
    fun onP2pDeviceEvent(event: String?, device: WifiP2pDevice?) {
        // Nothing to do
    }

    /**
     * Acts only when this side owns the P2P group. If a client matches connectedDev and that
     * device is at status 3 or more, it is returned unchanged. With clients but no such match, the
     * first client becomes the connected device at status 3. With no clients, an active
     * connectedDev drops to status 0. Every other case, including a group this side does not own,
     * returns null.
     */
    fun processGroupInfo(group: WifiP2pGroup?): BiLinkDevice? {
        BiLinkLog.debugf(tag, "[processGroupInfo]: %s", group)
        if (group == null) {
            return null
        }

        if (group.isGroupOwner) {
            // Copies the client collection into a list so that the first client can be taken by
            // index.
            val clientList = ArrayList(group.clientList)
            if (clientList.isNotEmpty()) {
                for (wifiP2pDevice in clientList) {
                    val clientDev = BiLinkDevice.fromWifiP2pDevice(wifiP2pDevice)
                    if (connectedDev != null && connectedDev == clientDev) {
                        if (connectedDev!!.status >= 3) {
                            BiLinkLog.debug(
                                tag, "[processGroupInfo]: Match curOptDevice"
                            )
                            return connectedDev
                        }
                    }
                }
                // No client matches the current device: take the first client
                updateConnectedDevice(
                        BiLinkDevice.fromWifiP2pDevice(clientList[0]).apply { status = 3 }, 3
                )
                return connectedDev
            } else if (connectedDev != null
                    && connectedDev!!.status >= 3
            ) {
                updateConnectedDevice(connectedDev, 0)
                return connectedDev
            }
        }
        return null
    }

    /**
     * Null info drops an active connected device to status 0 and clears its host address. As a
     * client with a known owner address, the connected device takes that address and status 3.
     * When no group is formed, an active device is reset as in the null case. The connected
     * device, possibly null, is returned in every case.
     */
    fun processConnectionInfo(info: WifiP2pInfo?): BiLinkDevice? {
        BiLinkLog.debugf(tag, "[processConnectionInfo]: %s", info)
        if (info == null) {
            if (connectedDev != null
                    && connectedDev!!.status >= 3
            ) {
                connectedDev?.run {
                    hostAddress = ""
                }
                updateConnectedDevice(connectedDev, 0)
            }
            return connectedDev
        }

        if (!info.isGroupOwner && info.groupOwnerAddress != null) {
            BiLinkLog.debug(tag,
                    "[processConnectionInfo]: groupOwner address: ${info.groupOwnerAddress}"
            )
            connectedDev?.run {
                // InetAddress.getHostAddress gives the owner's address as text.
                hostAddress = info.groupOwnerAddress.hostAddress
                updateConnectedDevice(connectedDev, 3)
            }
        } else if (!info.groupFormed
                && connectedDev != null
                && connectedDev!!.status >= 3
        ) {
            connectedDev?.run {
                hostAddress = ""
                updateConnectedDevice(connectedDev, 0)
            }
        }
        return connectedDev
    }

    /**
     * The first sighting of a uuid stores the incoming object itself. Later sightings only add
     * their channel tag and copy over non-empty addresses and a non-NOP stage, so a missing value
     * never erases a known one. For example, a scan entry with bleAddress set that is later seen
     * over the local network with only hostAddress ends up with both addresses and tags 0 and 3.
     */
    private fun addFoundDevice(
            device: BiLinkDevice?,
            protocolType: Int
            ) {
        synchronized(foundDevices) {
            // A null device returns here, before the listener is notified.
            device ?: return
            BiLinkLog.debugf(tag, "[onFoundBiLinkDevice]: %s", device)
            val database = foundDevices[device.uuid] ?: device
            foundDevices[device.uuid] = database
            database.run {
                supportProtocol.add(protocolType)
                if (!device.hostAddress.isNullOrEmpty()) {
                    hostAddress = device.hostAddress
                }
                if (!device.bleAddress.isNullOrEmpty()) {
                    bleAddress = device.bleAddress
                }
                if (!device.wifiAddress.isNullOrEmpty()) {
                    wifiAddress = device.wifiAddress
                }
                if (!device.localAddress.isNullOrEmpty()) {
                    localAddress = device.localAddress
                }
                if (device.stage != BiLinkStage.NOP.stage) {
                    stage = device.stage
                }
            }
        }
        // Runs outside the lock, with a list copied under it, so the listener never sees the live map.
        listener?.onFileListReady(foundDeviceList())
    }
}
