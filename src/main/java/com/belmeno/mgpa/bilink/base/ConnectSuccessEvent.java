package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkDevice;
import com.belmeno.mgpa.bilink.state.BiLinkEvent;

/**
 * 表示连接成功建立的事件。
 * 携带了连接成功的设备信息的引用。
 */
public class ConnectSuccessEvent implements BiLinkEventInfo {
    /**
     * 连接成功的设备的引用。
     */
    public BiLinkDevice device;

    /**
     * 构造函数，创建一个新的 ConnectSuccessEvent 实例。
     * @param device 连接成功的设备。
     */
    public ConnectSuccessEvent(BiLinkDevice device) {
        // The device is kept by reference, not copied. The field is public, so holders may replace
        // it.
        this.device = device;
    }

    /**
     * 获取该事件关联的逻辑事件。
     * @return 返回 BiLinkEvent.CONNECT_SUCCESS。
     */
    @Override
    public BiLinkEvent getEvent() {
        // Always CONNECT_SUCCESS, whatever device is held.
        return BiLinkEvent.CONNECT_SUCCESS;
    }
}
