package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.state.BiLinkEvent;

import java.util.ArrayList;

/**
 * 表示对等设备可用（已发现）的事件。
 * 携带了一个可用对等设备列表。
 */
public class PeersAvailableEvent implements BiLinkEventInfo {
    /**
     * 包含所有可用对等设备信息的列表。
     */
    public ArrayList peers;

    /**
     * 构造函数，创建一个新的 PeersAvailableEvent 实例。
     * @param peers 可用的对等设备列表。
     */
    public PeersAvailableEvent(ArrayList peers) {
        // The list is stored as given, not copied, so later changes by the caller show through.
        this.peers = peers;
    }

    /**
     * 获取该事件关联的逻辑事件。
     * @return 返回 BiLinkEvent.PEERS_AVAILABLE。
     */
    @Override
    public BiLinkEvent getEvent() {
        // Always PEERS_AVAILABLE.
        return BiLinkEvent.PEERS_AVAILABLE;
    }
}
