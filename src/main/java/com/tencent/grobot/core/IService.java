package com.tencent.grobot.core;

import android.content.Context;

/**
 * A service that GRobotManager makes by name. The voice methods are the voice service's; other
 * services keep the defaults.
 */
public interface IService {
    default void initVoice(Context context, String openId) {
    }

    default boolean startRecord(VoiceCallback callback) {
        return false;
    }

    default boolean stopRecord(int code) {
        return false;
    }

    default void pollVoice() {
    }
}
