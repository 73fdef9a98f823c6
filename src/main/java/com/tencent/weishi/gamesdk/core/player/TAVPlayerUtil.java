/*
 * Converts between PlayerStatus integer codes and IPlayer.PlayerStatus enum values, one to one for
 * all eight states, with IDLE as the fallback in both directions.
 */
package com.tencent.weishi.gamesdk.core.player;

import com.tencent.tav.player.IPlayer;

public class TAVPlayerUtil {

  /**
   * Any unknown code, such as 0 or the -1 that getPlayStatus returns without a player, falls into
   * the default branch and maps to IDLE.
   */
  public static IPlayer.PlayerStatus getPlayerStatus(int currentStatus) {
    switch (currentStatus) {
      case PlayerStatus.STOPPED:
        return IPlayer.PlayerStatus.STOPPED;
      case PlayerStatus.PLAYING:
        return IPlayer.PlayerStatus.PLAYING;
      case PlayerStatus.PAUSED:
        return IPlayer.PlayerStatus.PAUSED;
      case PlayerStatus.FINISHED:
        return IPlayer.PlayerStatus.FINISHED;
      case PlayerStatus.ERROR:
        return IPlayer.PlayerStatus.ERROR;
      case PlayerStatus.READY:
        return IPlayer.PlayerStatus.READY;
      case PlayerStatus.REPLAY:
        return IPlayer.PlayerStatus.REPLAY;
      case PlayerStatus.IDLE:
      default:
        return IPlayer.PlayerStatus.IDLE;
    }
  }

  public static int getProgressPlayerStatus(
      IPlayer.PlayerStatus currentStatus) {
    // Enum constants not listed also map to IDLE; a null argument throws NullPointerException, as
    // any Java switch on a null enum does.
    switch (currentStatus) {
      case STOPPED:
        return PlayerStatus.STOPPED;
      case PLAYING:
        return PlayerStatus.PLAYING;
      case PAUSED:
        return PlayerStatus.PAUSED;
      case FINISHED:
        return PlayerStatus.FINISHED;
      case ERROR:
        return PlayerStatus.ERROR;
      case READY:
        return PlayerStatus.READY;
      case REPLAY:
        return PlayerStatus.REPLAY;
      case IDLE:
      default:
        return PlayerStatus.IDLE;
    }
  }

}
