/*
 * Callbacks a host implements to receive what TAVPlayerManager relays: player status, playback
 * position in seconds, export lifecycle events, composition duration and size, and rendered
 * texture info.
 */
package com.tencent.weishi.gamesdk.core.player;

import com.tencent.tav.coremedia.TextureInfo;
import com.tencent.tav.player.IPlayer;
import com.tencent.tav.player.Player;

public interface IPlayerManagerListener {

  void onStatusChanged(IPlayer.PlayerStatus status,Player player);

  void onPositionChanged(float position, float duration);

  void onExportStart();

  void onExporting(float progress);

  void onExportCompleted(String path);

  void onExportError();

  void onExportCancel();

  void getVideoInfo(long duration,long width,long height,String effectDir);

  void getTextureID(TextureInfo textureInfo);
}
