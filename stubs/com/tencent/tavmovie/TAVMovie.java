/*
 * Stand-in for TAVMovie (the maker's video-editing library is not rebuilt): the clips, overlays,
 * filters, stickers and background music of a movie, turned into a composition whose first video
 * channel is the clips and whose audio channel is the music.
 */
package com.tencent.tavmovie;

import com.tencent.tav.coremedia.CGSize;
import com.tencent.tavkit.composition.TAVClip;
import com.tencent.tavkit.composition.TAVComposition;
import com.tencent.tavkit.composition.video.TAVVideoEffect;
import com.tencent.tavmovie.base.TAVMovieClip;
import com.tencent.tavmovie.sticker.TAVMovieSticker;
import com.tencent.tavsticker.core.TAVStickerRenderContext;

import java.util.ArrayList;
import java.util.List;

public class TAVMovie {
    private final List<TAVClip> tavClips = new ArrayList<>();
    private final List<TAVClip> overlays = new ArrayList<>();
    private final List<TAVVideoEffect> filters = new ArrayList<>();
    private final List<TAVMovieSticker> stickers = new ArrayList<>();
    private final List<TAVMovieClip> backgroundMusics = new ArrayList<>();
    private TAVStickerRenderContext stickerRenderContext;
    private CGSize renderSize = new CGSize(1280, 720);
    private boolean hardDecode;
    private boolean hardEncode;

    public void setHardMode(boolean hardDecode, boolean hardEncode) {
        this.hardDecode = hardDecode;
        this.hardEncode = hardEncode;
    }

    public void setStickerRenderContext(TAVStickerRenderContext stickerRenderContext) {
        this.stickerRenderContext = stickerRenderContext;
    }

    public CGSize getRenderSize() {
        return renderSize;
    }

    public void setRenderSize(CGSize renderSize) {
        this.renderSize = renderSize;
    }

    public List<TAVClip> getTavClips() {
        return tavClips;
    }

    public void addTavClip(TAVClip clip) {
        tavClips.add(clip);
    }

    public List<TAVClip> getOverlays() {
        return overlays;
    }

    public void addOverlay(TAVClip overlay) {
        overlays.add(overlay);
    }

    public List<TAVVideoEffect> getFilters() {
        return filters;
    }

    public void addFilter(TAVVideoEffect filter) {
        filters.add(filter);
    }

    public List<TAVMovieSticker> getStickers() {
        return stickers;
    }

    public void addStickersObject(TAVMovieSticker sticker) {
        stickers.add(sticker);
    }

    public List<TAVMovieClip> getBackgroundMusics() {
        return backgroundMusics;
    }

    public void addBackgroundMusic(TAVMovieClip music) {
        backgroundMusics.add(music);
    }

    public TAVComposition convertToComposition() {
        TAVComposition composition = new TAVComposition();
        composition.setRenderSize(renderSize);
        composition.addVideoChannel(tavClips);
        List<TAVClip> music = new ArrayList<>();
        for (TAVMovieClip clip : backgroundMusics) {
            music.add(clip.convertToClip());
        }
        if (!music.isEmpty()) {
            composition.addAudioChannel(music);
        }
        return composition;
    }
}
