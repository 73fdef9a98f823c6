package com.rallaria.pandora.live.media.info;

import com.rallaria.pandora.live.cache.UserSettings;

/**
 * The video size of a quality (1 low, 2 medium, 3 high): the short side is the value that
 * setVideoQuality(mode, quality) stored (101100 + quality), else 480, 720 or 1080; the long side is
 * the short side times the screen's aspect ratio (scale, width / height either way round). Both
 * are rounded to a multiple of 16, as video encoders want.
 */
public class VideoQuality {
    private static final int[] DEFAULT_SHORT_SIDES = {480, 480, 720, 1080};

    public final int mType;
    public final int mVideoWidth;
    public final int mVideoHeight;

    public VideoQuality(int quality, float scale) {
        mType = quality;
        int type = Math.max(0, Math.min(quality, DEFAULT_SHORT_SIDES.length - 1));
        int shortSide = UserSettings.getInt(101100 + quality, DEFAULT_SHORT_SIDES[type]);
        float ratio = scale >= 1f ? scale : (scale > 0f ? 1f / scale : 1f);
        mVideoWidth = align16(shortSide * ratio);
        mVideoHeight = align16(shortSide);
    }

    private static int align16(float size) {
        return Math.max(16, Math.round(size / 16f) * 16);
    }
}
