package com.tencent.weishi.gamesdk.core.player;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.player.IPlayer;
import com.tencent.tav.player.OnCompositionUpdateListener;
import com.tencent.tav.player.OnGetTavExtraListener;
import com.tencent.tav.player.Player;
import com.tencent.tavkit.composition.TAVComposition;

/**
 * 预览播放器：在给定 Surface 上播放 composition，与引擎共享 EGL 上下文。Compositions are
 * built and handed to the TAV player on the main thread; the player's events are passed on with
 * the player.
 */
public class TavGamePlayer implements IPlayer.PlayerListener {

    public interface PlayerListener {
        void onPositionChanged(CMTime position, CMTime duration);

        void onStatusChanged(IPlayer.PlayerStatus status, Player player);
    }

    public interface ICompositionBuilder {
        TAVComposition buildComposition();

        void onUpdated(Player player, boolean updated);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Player player;
    private boolean autoPlay;
    private PlayerListener playerListener;

    public TavGamePlayer(Surface surface, int width, int height) {
        player = new Player(surface, width, height);
        player.setPlayerListener(this);
    }

    public void setShareContext(EGLContext shareContext) {
        player.setShareContext(shareContext);
    }

    public void setOnGetTavExtraListener(OnGetTavExtraListener listener) {
        player.setOnGetTavExtraListener(listener);
    }

    public void setLoopPlay(boolean loopPlay) {
        player.setLoop(loopPlay);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void seekToTime(CMTime time) {
        handler.post(() -> player.seekToTime(time));
    }

    public void play() {
        handler.post(player::play);
    }

    public void pause() {
        handler.post(player::pause);
    }

    public IPlayer.PlayerStatus getCurrentStatus() {
        return player.getCurrentStatus();
    }

    public void onSurfaceSizeChanged(int width, int height) {
        handler.post(() -> player.setRenderSize(width, height));
    }

    public void onSurfaceDestory() {
        handler.post(player::release);
    }

    /**
     * Plays composition from currentTime; the listener hears whether it was taken.
     */
    public void updateComposition(TAVComposition composition, CMTime currentTime, boolean autoPlay,
            OnCompositionUpdateListener listener) {
        handler.post(() -> {
            boolean updated = composition != null;
            if (updated) {
                player.updateComposition(composition, currentTime);
                if (autoPlay || this.autoPlay) {
                    player.play();
                }
            }
            if (listener != null) {
                listener.onUpdated(player, updated);
            }
        });
    }

    /**
     * Builds the composition on the player's thread and hands it to the player from the start; a
     * builder that gives none leaves the player as it is.
     */
    public void postUpdate(ICompositionBuilder builder, boolean forceUpdate) {
        handler.post(() -> {
            TAVComposition composition = builder.buildComposition();
            boolean updated = composition != null;
            if (updated) {
                player.updateComposition(composition, CMTime.CMTimeZero);
                if (autoPlay) {
                    player.play();
                }
            }
            builder.onUpdated(player, updated);
        });
    }

    @Override
    public void onPositionChanged(CMTime position, CMTime duration) {
        if (playerListener != null) {
            playerListener.onPositionChanged(position, duration);
        }
    }

    @Override
    public void onStatusChanged(IPlayer.PlayerStatus status) {
        if (playerListener != null) {
            playerListener.onStatusChanged(status, player);
        }
    }
}
