package com.rallaria.pandora.live.media.info;

import com.rallaria.pandora.live.cache.UserSettings;

/**
 * The sound a recording takes: 2 the game's own playback, when asked for and the in-game audio
 * setting (100008) is on, else 1 the microphone.
 */
public class AudioSource {
    public static final int TYPE_MIC = 1;
    public static final int TYPE_IN_GAME = 2;

    public final int type;

    public AudioSource(boolean inGame) {
        type = inGame && UserSettings.getBoolean(100008, true) ? TYPE_IN_GAME : TYPE_MIC;
    }
}
