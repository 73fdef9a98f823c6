package com.tencent.igame.priority.sdk.box.module.model;

/**
 * This phone's device id and detail, as sent with the token request.
 */
public class DeviceInfo {

    private String deviceId;

    private String detail;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
