package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkDevice;
import com.belmeno.mgpa.bilink.PeerDeviceVersionInfo;
import com.belmeno.mgpa.bilink.state.BiLinkEvent;

/**
 * 表示接收配置信息的事件。
 * 携带了设备及其版本信息的引用。
 */
public class ReceiveConfigEvent implements BiLinkEventInfo {
    /**
     * 发送配置信息的设备的引用。
     */
    public BiLinkDevice device;
    /**
     * 对等设备的版本和配置信息。
     */
    public PeerDeviceVersionInfo versionInfo;

    /**
     * 构造函数，创建一个新的 ReceiveConfigEvent 实例。
     * @param device 发送配置信息的设备。
     * @param versionInfo 设备的版本和配置信息。
     */
    public ReceiveConfigEvent(BiLinkDevice device, PeerDeviceVersionInfo versionInfo) {
        // Both references are stored as given, without copies. Either may be replaced later
        // through the public fields.
        this.device = device;
        this.versionInfo = versionInfo;
    }

    /**
     * 获取该事件关联的逻辑事件。
     * @return 返回 BiLinkEvent.RECEIVE_CONFIG。
     */
    @Override
    public BiLinkEvent getEvent() {
        // Always RECEIVE_CONFIG, whatever device or info is held.
        return BiLinkEvent.RECEIVE_CONFIG;
    }
}
