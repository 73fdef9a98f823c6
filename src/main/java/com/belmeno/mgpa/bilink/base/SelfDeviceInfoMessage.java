/*
 * Carries the local device's information as an event payload whose getEvent always reports
 * RCE_SELF_DEVICE_INFO.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkDevice;
import com.belmeno.mgpa.bilink.state.BiLinkEvent;

public class SelfDeviceInfoMessage implements BiLinkEventInfo {
    /**
     * 自己的设备信息
     */
    public BiLinkDevice device;

    /**
     * 构造方法，保存对象
     *
     * @param device 自己的设备信息
     */
    public SelfDeviceInfoMessage(BiLinkDevice device) {
        this.device = device;
    }

    @Override
    public BiLinkEvent getEvent() {
        return BiLinkEvent.RCE_SELF_DEVICE_INFO;
    }
}
