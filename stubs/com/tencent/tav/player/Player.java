/*
 * Stand-in for TAV's player (the maker's renderer is not rebuilt): a clock on the main looper plays
 * the composition at 25 frames a second. Each frame reports the position and hands the output
 * texture (a GL texture of the render size, into which a renderer would draw) to the frame
 * listener; at the end it replays when looping, else finishes.
 */
package com.tencent.tav.player;

import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.TextureInfo;
import com.tencent.tav.decoder.RenderContext;
import com.tencent.tavkit.composition.TAVComposition;

public class Player {
    private static final long FRAME_MS = 40;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private final Surface surface;
    private TextureInfo output;
    private EGLContext shareContext;
    private TAVComposition composition;
    private CMTime position = CMTime.CMTimeZero;
    private boolean loop;
    private IPlayer.PlayerStatus status = IPlayer.PlayerStatus.IDLE;
    private IPlayer.PlayerListener listener;
    private OnGetTavExtraListener extraListener;

    public Player(Surface surface, int width, int height) {
        this.surface = surface;
        this.output = new TextureInfo(RenderContext.createTexture(GLES20.GL_TEXTURE_2D), width, height);
    }

    public void setShareContext(EGLContext shareContext) {
        this.shareContext = shareContext;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setPlayerListener(IPlayer.PlayerListener listener) {
        this.listener = listener;
    }

    public void setOnGetTavExtraListener(OnGetTavExtraListener extraListener) {
        this.extraListener = extraListener;
    }

    public void setRenderSize(int width, int height) {
        output.release();
        output = new TextureInfo(RenderContext.createTexture(GLES20.GL_TEXTURE_2D), width, height);
    }

    public void updateComposition(TAVComposition composition, CMTime time) {
        handler.removeCallbacks(tick);
        this.composition = composition;
        this.position = time;
        setStatus(IPlayer.PlayerStatus.READY);
        render();
    }

    public IPlayer.PlayerStatus getCurrentStatus() {
        return status;
    }

    private CMTime getDuration() {
        return composition == null ? CMTime.CMTimeZero : composition.getDuration();
    }

    public void play() {
        if (composition == null || status == IPlayer.PlayerStatus.PLAYING) {
            return;
        }
        if (status == IPlayer.PlayerStatus.FINISHED) {
            position = CMTime.CMTimeZero;
        }
        setStatus(IPlayer.PlayerStatus.PLAYING);
        handler.postDelayed(tick, FRAME_MS);
    }

    public void pause() {
        if (status == IPlayer.PlayerStatus.PLAYING) {
            handler.removeCallbacks(tick);
            setStatus(IPlayer.PlayerStatus.PAUSED);
        }
    }

    public void seekToTime(CMTime time) {
        if (composition == null) {
            return;
        }
        position = time.bigThan(getDuration()) ? getDuration() : time;
        render();
    }

    public void release() {
        handler.removeCallbacks(tick);
        setStatus(IPlayer.PlayerStatus.STOPPED);
        output.release();
    }

    private void tick() {
        position = position.add(CMTime.fromMs(FRAME_MS));
        if (!getDuration().bigThan(position)) {
            if (!loop) {
                position = getDuration();
                render();
                setStatus(IPlayer.PlayerStatus.FINISHED);
                return;
            }
            position = CMTime.CMTimeZero;
            setStatus(IPlayer.PlayerStatus.REPLAY);
            status = IPlayer.PlayerStatus.PLAYING;
        }
        render();
        handler.postDelayed(tick, FRAME_MS);
    }

    private void render() {
        if (listener != null) {
            listener.onPositionChanged(position, getDuration());
        }
        if (extraListener != null) {
            extraListener.getTextureInfo(output);
        }
    }

    private void setStatus(IPlayer.PlayerStatus status) {
        this.status = status;
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }
}
