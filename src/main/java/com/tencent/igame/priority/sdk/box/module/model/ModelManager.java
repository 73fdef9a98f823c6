package com.tencent.igame.priority.sdk.box.module.model;

/**
 * The state of one box check: this phone's device info and the stored box data.
 */
public class ModelManager {

    private SecurityDeviceStore deviceStore = new SecurityDeviceStore();

    private DeviceInfo deviceInfo = new DeviceInfo();

    public void loadAll() {
        deviceStore = SecurityDeviceStore.load();
    }

    public void saveAll() {
        deviceStore.save();
    }

    public SecurityDeviceStore getDeviceStore() {
        return deviceStore;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
