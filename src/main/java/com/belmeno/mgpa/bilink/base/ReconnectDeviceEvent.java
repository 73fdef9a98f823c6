/*
 * An event with no data whose getEvent always reports RECONNECT_DEVICE, so a reconnect request
 * flows through the same BiLinkEventInfo handling as the other events.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.state.BiLinkEvent;

/**
 * 表示重新连接设备的事件。
 */
public final class ReconnectDeviceEvent implements BiLinkEventInfo {
    /**
     * 获取该事件关联的逻辑事件。
     * @return 返回 BiLinkEvent.RECONNECT_DEVICE。
     */
    @Override
    public BiLinkEvent getEvent() {
        return BiLinkEvent.RECONNECT_DEVICE;
    }
}
