/*
 * Holds the inputs for one rendered game video and lazily builds its TAVComposition from them.
 * setStoryInfo and updateMaterialsInfo store new inputs and drop any cached composition, and
 * getTAVComposition rebuilds it on the next call by wiring the video collection to asset managers
 * and letting it fill a fresh TAVMovie. These three methods are synchronized on the instance.
 * getOutputConfig supplies fixed encoder settings, and release frees the effect assets manager's
 * cached images.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.model;

import android.text.TextUtils;

import com.tencent.tav.core.composition.VideoComposition;
import com.tencent.tav.coremedia.CGSize;
import com.tencent.tav.decoder.EncoderWriter;
import com.tencent.tav.decoder.logger.Logger;
import com.tencent.tavkit.composition.TAVComposition;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.tavsticker.core.TAVStickerRenderContext;
import com.tencent.weishi.gamesdk.core.gametemplate.GameTemplateErrorHolder;
import com.tencent.weishi.gamesdk.core.gametemplate.TimeConsumer;

import java.io.File;

/**
 * 包含了生成新视频时，render所需的信息。
 */
public class GameTemplateSource {

    private final String TAG = "GameTemplateSource@" + Integer.toHexString(hashCode());

    // 渲染时的Size
    private static final CGSize RENDER_SIZE = new CGSize(960, 540);

    // 输出视频的Size
    private static final CGSize OUTPUT_SIZE = new CGSize(1280, 720);

    /**
     * Must be set through a successful setStoryInfo before getTAVComposition, which dereferences
     * it.
     */
    private VideoCollection videoCollection;
    // 源视频路径
    private String srcVideoPath;
    // 素材文件夹
    private String effectAssetsDir;
    private String randomBgmPath;
    /**
     * Read only when the composition is rebuilt; setting it does not clear tavComposition, so a
     * change needs a later invalidation to take effect.
     */
    private String trailerPagPath;

    /**
     * Cached result; null means the next getTAVComposition call builds it again.
     */
    private TAVComposition tavComposition;
    private EffectAssetsManager effectAssetsManager;

    public synchronized boolean setStoryInfo(VideoCollection videoCollection, String srcVideoPath) {
        // On failure the previous collection, path and cached composition are kept.
        if (videoCollection == null || TextUtils.isEmpty(srcVideoPath) || (!(new File(srcVideoPath).exists()))) {
            Logger.e(TAG, "setStoryInfo: 参数不合法 videoCollection = [" + videoCollection + "], srcVideoPath = [" + srcVideoPath + "]");
            GameTemplateErrorHolder.onError("srcVideoPath 无效！" + "srcVideoPath = " + srcVideoPath);
            return false;
        }
        this.videoCollection = videoCollection;
        this.srcVideoPath = srcVideoPath;
        tavComposition = null;
        return true;
    }

    public void setTrailerPagPath(String trailerPagPath) {
        this.trailerPagPath = trailerPagPath;
    }

    public synchronized void updateMaterialsInfo(String effectAssetsDir, String randomBgmPath) {
        this.effectAssetsDir = effectAssetsDir;
        this.randomBgmPath = randomBgmPath;
        tavComposition = null;
    }

    public synchronized TAVComposition getTAVComposition() {
        if (tavComposition == null) {
            // 视频或素材信息更新后 tavComposition 被置空，需要重新构建
            TimeConsumer.timerMark("getTAVComposition");
            TAVStickerRenderContext renderContext = new TAVStickerRenderContext();
            TAVMovie tavMovie = new TAVMovie();
            tavMovie.setHardMode(false, false);
            tavMovie.setStickerRenderContext(renderContext);
            // Rendering happens at 960x540 while getOutputConfig targets 1280x720.
            tavMovie.setRenderSize(RENDER_SIZE);

            // Every rebuild creates a new VideoAssetsManager bound to the current source video
            // path.
            videoCollection.setVideoAssetsManager(new VideoAssetsManager(srcVideoPath));
            setEffectAssetsManager(videoCollection);
            videoCollection.parseToMovie(tavMovie);
            tavComposition = tavMovie.convertToComposition();
            tavComposition.setRenderLayoutMode(VideoComposition.RenderLayoutMode.aspectFill);
            TimeConsumer.timerMark("getTAVComposition");
        }
        return tavComposition;
    }

    private synchronized void setEffectAssetsManager(VideoCollection videoCollection) {
        // With no usable materials directory the collection gets a null manager, and any existing
        // manager is kept but not handed over.
        if (TextUtils.isEmpty(effectAssetsDir) || !(new File(effectAssetsDir).exists())) {
            videoCollection.setEffectAssetsManager(null);
            return;
        }

        if (!effectAssetsDir.endsWith(File.separator)) {
            // The separator is appended to the stored field, so getEffectAssetsDir returns the
            // normalized form afterwards and EffectAssetsManager can join file names directly.
            effectAssetsDir += File.separator;
        }

        // One manager is reused across rebuilds, keeping its image cache, until release drops it.
        if (effectAssetsManager == null) {
            effectAssetsManager = new EffectAssetsManager();
        }
        effectAssetsManager.setMaterialsDir(effectAssetsDir);
        effectAssetsManager.setRandomBgmPath(randomBgmPath);
        effectAssetsManager.setTrailerPagPath(trailerPagPath);
        videoCollection.setEffectAssetsManager(effectAssetsManager);
    }

    public String getSrcVideoPath() {
        return srcVideoPath;
    }

    public synchronized String getEffectAssetsDir() {
        return effectAssetsDir;
    }

    public String getRandomBgmPath() {
        return randomBgmPath;
    }

    public EncoderWriter.OutputConfig getOutputConfig() {
        EncoderWriter.OutputConfig config = new EncoderWriter.OutputConfig();

        config.VIDEO_TARGET_WIDTH = (int) OUTPUT_SIZE.width;
        config.VIDEO_TARGET_HEIGHT = (int) OUTPUT_SIZE.height;
        config.VIDEO_FRAME_RATE = 25;
        config.VIDEO_BIT_RATE = 3000000;

        return config;
    }

    public void release() {
        if (effectAssetsManager != null) {
            // Frees the cached images; a later rebuild creates a fresh manager.
            effectAssetsManager.release();
            effectAssetsManager = null;
        }
    }
}
