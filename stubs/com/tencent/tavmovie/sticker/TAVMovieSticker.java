/* Stand-in for TAVMovie's placed PAG sticker (the maker's PAG renderer is not rebuilt). */
package com.tencent.tavmovie.sticker;

import android.graphics.PointF;

import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tavsticker.model.TAVSticker;

import java.io.FileNotFoundException;

public class TAVMovieSticker {
    private final TAVSticker sticker;
    private float scale = 1f;
    private PointF position = new PointF(0.5f, 0.5f);

    public TAVMovieSticker(String path) throws FileNotFoundException {
        sticker = new TAVSticker(path);
    }

    public TAVSticker getSticker() {
        return sticker;
    }

    public CMTimeRange getTimeRange() {
        return sticker.getTimeRange();
    }

    public void setTimeRange(CMTimeRange timeRange) {
        sticker.setTimeRange(timeRange);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setPosition(PointF position) {
        this.position = position;
    }
}
