package com.rallaria.pandora.live.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The recording settings for this process, by numeric key: 100001 quality, 100004 bgm mix, 100008
 * in-game audio, 100021 high performance, 100022 orientation, 100023 activity layer, 100024 high
 * profile, 100025 frame rate, 100026 permission cache, 101100 + mode the short side of a quality,
 * 101200 + mode its bit rate. A key that was never put gives the caller's default.
 */
public final class UserSettings {
    private static final Map<Integer, Object> sValues = new ConcurrentHashMap<>();

    private UserSettings() {
    }

    public static void put(int key, boolean value) {
        sValues.put(key, value);
    }

    public static void put(int key, int value) {
        sValues.put(key, value);
    }

    public static int getInt(int key, int defValue) {
        Object value = sValues.get(key);
        return value instanceof Integer ? (Integer) value : defValue;
    }

    public static boolean getBoolean(int key, boolean defValue) {
        Object value = sValues.get(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }
}
