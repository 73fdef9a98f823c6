/*
 * Stand-in for TAVSticker's PAG sticker (the maker's PAG renderer is not rebuilt): it opens the PAG
 * file but does not decode it, so it has no size, no length and no replaceable layers.
 */
package com.tencent.tavsticker.model;

import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class TAVSticker {
    private final String filePath;
    private CMTimeRange timeRange = new CMTimeRange(CMTime.CMTimeZero, CMTime.CMTimeZero);

    public TAVSticker(String filePath) throws FileNotFoundException {
        if (!new File(filePath).isFile()) {
            throw new FileNotFoundException(filePath);
        }
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    /** The animation's length in microseconds. */
    public long durationTime() {
        return 0;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public CMTimeRange getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(CMTimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public List<TAVStickerImageItem> getStickerImageItems() {
        return new ArrayList<>();
    }

    public List<TAVStickerTextItem> getStickerTextItems() {
        return new ArrayList<>();
    }
}
