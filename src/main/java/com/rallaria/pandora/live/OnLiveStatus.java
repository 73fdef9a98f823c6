package com.rallaria.pandora.live;

/** Receives status changes of a live session: 2 encoder trouble, 3 network broken, 6 connected. */
public interface OnLiveStatus {
    void onLiveResult(int type, int resultCode, String reason);
}
