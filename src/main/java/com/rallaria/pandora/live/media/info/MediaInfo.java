package com.rallaria.pandora.live.media.info;

import com.rallaria.pandora.live.cache.UserSettings;

/** Video bit rates by quality type: the value setVideoBitrate stored (101200 + type), else a default. */
public final class MediaInfo {
    private static final int[] DEFAULT_BIT_RATES = {2000000, 2000000, 4000000, 8000000};

    private MediaInfo() {
    }

    public static int getBitRate(int qualityType) {
        int type = Math.max(0, Math.min(qualityType, DEFAULT_BIT_RATES.length - 1));
        return UserSettings.getInt(101200 + qualityType, DEFAULT_BIT_RATES[type]);
    }
}
