/*
 * Stand-in for the maker's SuperPlayer SDK (com.tencent.superplayer): makes players, their views and
 * the video infos they open.
 */
package com.tencent.superplayer.api;

import android.content.Context;
import android.view.SurfaceView;

import com.tencent.superplayer.view.ISPlayerVideoView;

public class SuperPlayerFactory {
    public static ISPlayerVideoView createPlayerVideoView(Context context) {
        return new VideoView(context);
    }

    public static ISuperPlayer createMediaPlayer(Context context, int sceneId, ISPlayerVideoView view) {
        return new StandInPlayer(view);
    }

    public static SuperPlayerVideoInfo createVideoInfoForTVideo(int platform, String vid) {
        return new SuperPlayerVideoInfo(platform, vid);
    }

    private static class VideoView extends SurfaceView implements ISPlayerVideoView {
        VideoView(Context context) {
            super(context);
        }
    }
}
