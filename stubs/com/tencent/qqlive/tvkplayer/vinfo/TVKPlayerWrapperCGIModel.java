/*
 * Stand-in for the Tencent Video player kit's video-info request (com.tencent.qqlive.tvkplayer.vinfo.TVKPlayerWrapperCGIModel). The
 * Tencent Video info server cannot be had, so every request fails, on the model's looper.
 */
package com.tencent.qqlive.tvkplayer.vinfo;

import android.os.Handler;
import android.os.Looper;

public class TVKPlayerWrapperCGIModel {
    public static final int ERROR_NO_SERVER = 101;

    private final Handler handler;
    private final CGIWrapperCallback callback;

    public interface CGIWrapperCallback {
        void onGetVodInfoSuccess(int errorCode, TVKPlaybackInfo.RequestInfo task, TVKVideoInfo videoInfo);

        void onGetVodInfoFailed(int errorCode, TVKPlaybackInfo.RequestInfo task, int errType, String errMsg, int what,
                                String extraMsg);

        void onGetLiveInfoSuccess(int errorCode, TVKPlaybackInfo.RequestInfo task, TVKLiveVideoInfo liveInfo);

        void onGetLiveInfoFailed(int errorCode, TVKPlaybackInfo.RequestInfo task, TVKLiveVideoInfo liveInfo);
    }

    public TVKPlayerWrapperCGIModel(Looper looper, CGIWrapperCallback callback) {
        this.handler = new Handler(looper);
        this.callback = callback;
    }

    public void request(int type, TVKPlaybackParam param, TVKPlaybackInfo playbackInfo) {
        String vid = param.videoInfo() == null ? "" : param.videoInfo().vid;
        handler.post(() -> callback.onGetVodInfoFailed(ERROR_NO_SERVER, playbackInfo.requestInfo(), ERROR_NO_SERVER,
                "no video info server", 0, "no video info server for " + vid));
    }
}
