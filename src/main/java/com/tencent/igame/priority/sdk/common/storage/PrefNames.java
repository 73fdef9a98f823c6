package com.tencent.igame.priority.sdk.common.storage;

import android.text.TextUtils;

public class PrefNames {
    private static final String SHARED_SUFFIX = "_info";
    private static final String SHARED_PREFIX = "igame_priority_sdk_pref_";
    private static final String[] SUFFIXES = {"priority", "temp"};

    public static String getPriorityName() {
        return SHARED_PREFIX + SUFFIXES[0];
    }

    // Maps a key to the name of the preferences file that holds it.
    public static String toInfoName(String name) {
        String result = "";
        if (!TextUtils.isEmpty(name)) {
            String stripped = name.replaceFirst(SHARED_PREFIX, result);
            for (String suffix : SUFFIXES) {
                if (stripped.startsWith(suffix))
                    return SHARED_PREFIX + suffix + SHARED_SUFFIX;
            }
        }
        return result;
    }

    /**
     * Prefix of the keys that hold per-session values (the Wi-Fi caches, the heartbeat delay):
     * they live in the temp store, which each init starts afresh.
     */
    public static String getKeyPrefix()
    {
        return getTempName();
    }

    public static String getTempName()
    {
        return SHARED_PREFIX + SUFFIXES[1];
    }
}
