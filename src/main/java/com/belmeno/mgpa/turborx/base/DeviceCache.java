package com.belmeno.mgpa.turborx.base;

import java.util.LinkedHashMap;

/**
 * Two ordered maps that are cleared together.
 */
public final class DeviceCache {
    public final LinkedHashMap devices = new LinkedHashMap<>();
    public final LinkedHashMap deviceInfo = new LinkedHashMap<>();

    /**
     * Clears both maps.
     * This operation is synchronized.
     */
    public final synchronized void clear() {
        devices.clear();
        deviceInfo.clear();
    }
}
