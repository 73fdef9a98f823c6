package com.tencent.igame.priority.sdk.box.module.model;

/**
 * The state of one box check: this phone's device info and the stored box data.
 */
public class ModelManager {

    private SecurityDeviceStore deviceStore = new SecurityDeviceStore();

    private DeviceInfo2 deviceInfo = new DeviceInfo2();

    public void loadAll() {
        deviceStore = SecurityDeviceStore.load();
    }

    public void saveAll() {
        deviceStore.save();
    }

    public SecurityDeviceStore getDeviceStore() {
        return deviceStore;
    }

    public DeviceInfo2 getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo2 deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
