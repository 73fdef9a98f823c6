/*
 * Integer codes for player states, numbered 1 to 8. TAVPlayerUtil maps them to and from
 * IPlayer.PlayerStatus, and TAVPlayerManager.getPlayStatus returns them, or -1 when there is no
 * player.
 */
package com.tencent.weishi.gamesdk.core.player;

public class PlayerStatus {
  /**
   * 还没开始播放
   */
  public static final int IDLE = 1;
  /**
   * 能播放了，数据量足够了，也就是准备好了
   */
  public static final int READY = 2;
  /**
   * 播放中
   */
  public static final int PLAYING = 3;
  /**
   * 停止
   */
  public static final int STOPPED = 4;
  /**
   * 暂停
   */
  public static final int PAUSED = 5;
  /**
   * 播放完毕
   */
  public static final int FINISHED = 6;
  /**
   * 错误
   */
  public static final int ERROR = 7;
  /**
   * 重播
   */
  public static final int REPLAY = 8;
}
