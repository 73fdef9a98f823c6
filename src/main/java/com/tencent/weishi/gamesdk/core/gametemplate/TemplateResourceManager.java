package com.tencent.weishi.gamesdk.core.gametemplate;

import android.text.TextUtils;

import com.tencent.tav.core.composition.VideoComposition;
import com.tencent.tav.coremedia.CGSize;
import com.tencent.tav.decoder.EncoderWriter;
import com.tencent.tav.decoder.logger.Logger;
import com.tencent.tavkit.composition.TAVComposition;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.tavsticker.core.TAVStickerRenderContext;
import com.tencent.weishi.gamesdk.core.gametemplate.effectparser.EffectParserFactory;
import com.tencent.weishi.gamesdk.core.gametemplate.effectparser.IEffectInterceptor;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectAssetsManager;
import com.tencent.weishi.gamesdk.core.gametemplate.model.VideoAssetsManager;
import com.tencent.weishi.gamesdk.core.gametemplate.newmodel.VideoAllInfo;

import java.io.File;

/**
 * 包含了生成新视频时，render所需的信息：录像、模板数据（VideoAllInfo）、选中的效果及其素材。
 */
public class TemplateResourceManager {

    private final String TAG = "TemplateResourceManager@" + Integer.toHexString(hashCode());

    // 渲染时的Size
    private static final CGSize RENDER_SIZE = new CGSize(960, 540);

    // 输出视频的Size
    private static final CGSize OUTPUT_SIZE = new CGSize(1280, 720);

    private VideoAllInfo videoAllInfo;
    // 源视频路径
    private String srcVideoPath;
    // 选中的 Story 效果
    private String storyEffectId;
    // 素材文件夹
    private String effectAssetsDir;
    private String randomBgmPath;
    private String trailerPagPath;

    private TAVComposition tavComposition;
    private EffectAssetsManager effectAssetsManager;

    /**
     * Rejects a null template, an empty path or a missing file; the previous state is kept.
     */
    public synchronized boolean setStoryInfo(VideoAllInfo videoAllInfo, String srcVideoPath) {
        if (videoAllInfo == null || TextUtils.isEmpty(srcVideoPath) || !new File(srcVideoPath).exists()) {
            Logger.e(TAG, "setStoryInfo: 参数不合法 videoAllInfo = [" + videoAllInfo + "], srcVideoPath = [" + srcVideoPath + "]");
            GameTemplateErrorHolder.onError("srcVideoPath 无效！" + "srcVideoPath = " + srcVideoPath);
            return false;
        }
        this.videoAllInfo = videoAllInfo;
        this.srcVideoPath = srcVideoPath;
        tavComposition = null;
        return true;
    }

    public VideoAllInfo getVideoAllInfo() {
        return videoAllInfo;
    }

    public void setTrailerPagPath(String trailerPagPath) {
        this.trailerPagPath = trailerPagPath;
    }

    /** The interceptor is handed to every effect parser made from now on. */
    public void setEffectInterceptor(IEffectInterceptor effectInterceptor) {
        EffectParserFactory.getInstance().setEffectInterceptor(effectInterceptor);
    }

    public synchronized void updateMaterialsInfo(String storyEffectId, String effectAssetsDir, String randomBgmPath) {
        this.storyEffectId = storyEffectId;
        this.effectAssetsDir = effectAssetsDir;
        this.randomBgmPath = randomBgmPath;
        tavComposition = null;
    }

    /**
     * Built lazily and cached until setStoryInfo or updateMaterialsInfo clears it; null until a
     * template has been set.
     */
    public synchronized TAVComposition getTAVComposition() {
        if (videoAllInfo == null) {
            return null;
        }
        if (tavComposition == null) {
            TimeConsumer.timerMark("getTAVComposition");
            TAVMovie tavMovie = new TAVMovie();
            tavMovie.setHardMode(false, false);
            tavMovie.setStickerRenderContext(new TAVStickerRenderContext());
            tavMovie.setRenderSize(RENDER_SIZE);

            videoAllInfo.setVideoAssetsManager(new VideoAssetsManager(srcVideoPath));
            videoAllInfo.setEffectAssetsManager(getEffectAssetsManager());
            videoAllInfo.parseToMovie(storyEffectId, tavMovie);
            tavComposition = tavMovie.convertToComposition();
            tavComposition.setRenderLayoutMode(VideoComposition.RenderLayoutMode.aspectFill);
            TimeConsumer.timerMark("getTAVComposition");
        }
        return tavComposition;
    }

    /** Null when the materials directory is empty or missing. */
    private EffectAssetsManager getEffectAssetsManager() {
        if (TextUtils.isEmpty(effectAssetsDir) || !new File(effectAssetsDir).exists()) {
            return null;
        }
        if (!effectAssetsDir.endsWith(File.separator)) {
            effectAssetsDir += File.separator;
        }
        if (effectAssetsManager == null) {
            effectAssetsManager = new EffectAssetsManager();
        }
        effectAssetsManager.setMaterialsDir(effectAssetsDir);
        effectAssetsManager.setRandomBgmPath(randomBgmPath);
        effectAssetsManager.setTrailerPagPath(trailerPagPath);
        return effectAssetsManager;
    }

    public EncoderWriter.OutputConfig getOutputConfig() {
        EncoderWriter.OutputConfig config = new EncoderWriter.OutputConfig();
        config.VIDEO_TARGET_WIDTH = (int) OUTPUT_SIZE.width;
        config.VIDEO_TARGET_HEIGHT = (int) OUTPUT_SIZE.height;
        // 25 fps at 3 Mbit/s.
        config.VIDEO_FRAME_RATE = 25;
        config.VIDEO_BIT_RATE = 3000000;
        return config;
    }

    public void release() {
        if (effectAssetsManager != null) {
            effectAssetsManager.release();
            effectAssetsManager = null;
        }
    }
}
