/*
 * Stand-in for the maker's SuperPlayer SDK (com.tencent.superplayer): the player behind
 * ISuperPlayer. The maker's video platform and decoder are not rebuilt: opening a vid on a
 * registered platform reports the asked definition and prepared on the main thread, and the
 * position runs on the clock while playing. A vid on an unregistered platform reports an error.
 */
package com.tencent.superplayer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.superplayer.view.ISPlayerVideoView;

import java.util.ArrayList;

class StandInPlayer implements ISuperPlayer {
    private static final String TAG = "SuperPlayer";
    private final Handler main = new Handler(Looper.getMainLooper());
    private SuperPlayerVideoInfo videoInfo;
    private boolean playing;
    private long positionMs;
    private long startedAt;
    private OnVideoPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnTVideoNetInfoListener netInfoListener;
    private OnSeekCompleteListener seekCompleteListener;

    StandInPlayer(ISPlayerVideoView view) {
    }

    @Override
    public void openMediaPlayer(Context context, SuperPlayerVideoInfo info, long startPositionMs) {
        videoInfo = info;
        positionMs = startPositionMs;
        playing = false;
        Log.i(TAG, "open vid " + info.vid + " definition " + info.requestDefinition);
        main.post(() -> {
            if (!SuperPlayerSDKMgr.platforms.containsKey(info.platform)) {
                if (errorListener != null) {
                    errorListener.onError(this, 1, 1, 1001, "platform " + info.platform + " is not registered");
                }
                return;
            }
            reportDefinition();
            if (preparedListener != null) {
                preparedListener.onVideoPrepared(this);
            }
        });
    }

    private void reportDefinition() {
        if (netInfoListener == null || videoInfo == null || videoInfo.requestDefinition == null) {
            return;
        }
        TVideoNetInfo.DefinitionInfo current = new TVideoNetInfo.DefinitionInfo(videoInfo.requestDefinition, videoInfo.requestDefinition);
        ArrayList<TVideoNetInfo.DefinitionInfo> list = new ArrayList<>();
        list.add(current);
        netInfoListener.onTVideoNetInfoUpdate(this, new TVideoNetInfo(list, current));
    }

    @Override
    public void start() {
        if (videoInfo != null && !playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            Log.i(TAG, "start vid " + videoInfo.vid);
        }
    }

    @Override
    public void pause() {
        positionMs = getCurrentPositionMs();
        playing = false;
        Log.i(TAG, "pause at " + positionMs);
    }

    @Override
    public void stop() {
        positionMs = getCurrentPositionMs();
        playing = false;
    }

    @Override
    public void reset() {
        playing = false;
        positionMs = 0;
        videoInfo = null;
    }

    @Override
    public void release() {
        reset();
        Log.i(TAG, "release");
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(int position) {
        positionMs = position;
        startedAt = SystemClock.uptimeMillis();
        if (seekCompleteListener != null) {
            main.post(() -> seekCompleteListener.onSeekComplete(this));
        }
    }

    @Override
    public void seekTo(int position, int mode) {
        seekTo(position);
    }

    @Override
    public void switchDefinition(String definition, int mode) {
        if (videoInfo != null) {
            videoInfo.requestDefinition = definition;
            main.post(this::reportDefinition);
        }
    }

    @Override
    public void setLoopback(boolean loopback) {
    }

    @Override
    public void setOutputMute(boolean mute) {
    }

    @Override
    public void updatePlayerVideoView(ISPlayerVideoView view) {
    }

    @Override
    public long getDurationMs() {
        return 0;
    }

    @Override
    public long getCurrentPositionMs() {
        return playing ? positionMs + SystemClock.uptimeMillis() - startedAt : positionMs;
    }

    @Override
    public void setOnVideoPreparedListener(OnVideoPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    @Override
    public void setOnTVideoNetInfoUpdateListener(OnTVideoNetInfoListener listener) {
        netInfoListener = listener;
    }
}
