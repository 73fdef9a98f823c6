package com.rallaria.pandora.live.sdk;

/** Callback that the native muxer calls with its status codes and the video's time ranges. */
public interface RecordCallback {
    void onStatus(int statuscode, int param1);

    void onVideoTime(long[][] timestamps, long[][] timestamp2s);
}
