package com.rallaria.pandora.live.cache;

/**
 * The recorder's fixed defaults: videos are kept in the device's gallery, and no in-game music
 * track is mixed in (the module has no audio encoder).
 */
public final class DefaultSettings {
    private static final DefaultSettings sInstance = new DefaultSettings();

    private final boolean mSupportGallery = true;
    private final boolean mSupportMusicInGame = false;
    private final String mMusicEngineInGame = "";

    private DefaultSettings() {
    }

    public static DefaultSettings getInstance() {
        return sInstance;
    }

    public boolean getSupportGallery() {
        return mSupportGallery;
    }

    public boolean getSupportMusicInGame() {
        return mSupportMusicInGame;
    }

    public String getMusicEngineInGame() {
        return mMusicEngineInGame;
    }
}
