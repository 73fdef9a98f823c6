package com.rallaria.pandora.live;

/** Parameter requests from the muxer: 4 sets the video bit rate to param1, 5 asks for a key frame. */
public interface OnLiveParam {
    void onParam(int type, int param1, int param2);
}
