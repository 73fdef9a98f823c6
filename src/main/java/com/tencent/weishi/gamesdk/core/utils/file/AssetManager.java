/*
 * Resolves where a downloaded asset lives on disk and whether it is present, passing all path
 * building to AssetPath. A non-empty assetId always wins over the url, and with neither the
 * methods return null or false.
 */
package com.tencent.weishi.gamesdk.core.utils.file;

import android.text.TextUtils;

import java.io.File;

/**
 * 素材的操作类
 */
public class AssetManager implements IAssetManager {

  /**
   * The instance is created by the nested holder class on the first call, so class initialisation
   * gives lazy, once-only construction.
   */
  public static AssetManager getInstance() {
    return SingleHolder.instance;
  }

  @Override
  public File assetBuildPath(@AssetType int type, String assetId, String url, String suffix) {
    if (!TextUtils.isEmpty(assetId)) {
      return AssetPath.buildPathWithId(type, assetId, suffix);
    } else if (!TextUtils.isEmpty(url)) {
      return AssetPath.buildPathWithUrl(type, url, suffix);
    }
    return null;
  }

  @Override
  public boolean assetIsDownloaded(@AssetType int type, String assetId, String url, String suffix) {
    if (!TextUtils.isEmpty(assetId)) {
      return AssetPath.buildPathWithId(type, assetId, suffix).exists();
    } else if (!TextUtils.isEmpty(url)) {
      return AssetPath.buildPathWithUrl(type, url,suffix).exists();
    }
    return false;
  }

  /**
   * Returns the same path as assetBuildPath, but only when that file already exists; otherwise it
   * returns null.
   */
  @Override
  public File assetFindFile(@AssetType int type, String assetId, String url, String suffix) {
    if (!TextUtils.isEmpty(assetId)) {
      if (assetIsDownloaded(type, assetId, url, suffix)) {
        return AssetPath.buildPathWithId(type, assetId, suffix);
      }
    } else if (!TextUtils.isEmpty(url)) {
      if (assetIsDownloaded(type, assetId, url, suffix)) {
        return AssetPath.buildPathWithUrl(type, url, suffix);
      }
    }
    return null;
  }

  private static final class SingleHolder {
    private final static AssetManager instance = new AssetManager();
  }


}
