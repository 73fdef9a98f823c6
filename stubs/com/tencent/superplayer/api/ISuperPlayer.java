/*
 * Stand-in for the maker's SuperPlayer SDK (com.tencent.superplayer): a player of the maker's video
 * platform, opened by vid.
 */
package com.tencent.superplayer.api;

import android.content.Context;

import com.tencent.superplayer.view.ISPlayerVideoView;

public interface ISuperPlayer {
    void openMediaPlayer(Context context, SuperPlayerVideoInfo videoInfo, long startPositionMs);

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    boolean isPlaying();

    void seekTo(int positionMs);

    /** mode: how exactly to seek (the stand-in always seeks exactly). */
    void seekTo(int positionMs, int mode);

    void switchDefinition(String definition, int mode);

    void setLoopback(boolean loopback);

    void setOutputMute(boolean mute);

    void updatePlayerVideoView(ISPlayerVideoView view);

    long getDurationMs();

    long getCurrentPositionMs();

    void setOnVideoPreparedListener(OnVideoPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnTVideoNetInfoUpdateListener(OnTVideoNetInfoListener listener);

    interface OnVideoPreparedListener {
        void onVideoPrepared(ISuperPlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(ISuperPlayer player);
    }

    interface OnErrorListener {
        boolean onError(ISuperPlayer player, int module, int errorType, int errorCode, String extraInfo);
    }

    interface OnInfoListener {
        boolean onInfo(ISuperPlayer player, int what, long arg1, long arg2, Object extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(ISuperPlayer player, int width, int height);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(ISuperPlayer player);
    }

    interface OnTVideoNetInfoListener {
        void onTVideoNetInfoUpdate(ISuperPlayer player, TVideoNetInfo netInfo);
    }
}
