/* Stand-in for TAV's player states and player listener (the maker's player is not rebuilt). */
package com.tencent.tav.player;

import com.tencent.tav.coremedia.CMTime;

public interface IPlayer {
    enum PlayerStatus {
        IDLE, READY, PLAYING, STOPPED, PAUSED, FINISHED, ERROR, REPLAY
    }

    interface PlayerListener {
        void onPositionChanged(CMTime position, CMTime duration);

        void onStatusChanged(PlayerStatus status);
    }
}
