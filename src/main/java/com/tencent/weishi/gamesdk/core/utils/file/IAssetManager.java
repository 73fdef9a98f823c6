/*
 * Declares the asset lookup contract that AssetManager implements, along with the integer asset
 * types it accepts and some download tag constants.
 */
package com.tencent.weishi.gamesdk.core.utils.file;

import androidx.annotation.IntDef;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IAssetManager {

    int ASSET_TYPE_TEMPLATE = 0;
    int ASSET_TYPE_MUSIC = 1;
    int ASSET_TYPE_NONE = 2;
    int ASSET_TYPE_PAG = 3;
    int ASSET_TYPE_TMP = 4;
    int ASSET_TYPE_IMG = 5;

    int DOWNLOAD_ASSET_TYPE_TAG = 1;
    int DOWNLOAD_ASSET_ID_TAG = 2;
    int DOWNLOAD_ASSET_CONTENT_TAG = 3;

    /**
     * SOURCE retention means AssetType only guides lint checks at compile time. Any int still
     * passes at runtime, and AssetPath sends unknown values to its default branches.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {ASSET_TYPE_TEMPLATE, ASSET_TYPE_MUSIC, ASSET_TYPE_NONE, ASSET_TYPE_PAG, ASSET_TYPE_TMP, ASSET_TYPE_IMG})
    @interface AssetType {

    }

    /**
     * 返回素材在本地的保存文件地址
     */
    File assetBuildPath(@AssetType int type, String assetId, String url, String suffix);


    /**
     * 查看素材是否已经被下载
     *
     * @return 素材文件已在本地存在则返回true
     */
    boolean assetIsDownloaded(@AssetType int type, String assetId, String url, String suffix);

    /**
     * 查找已下载的素材文件
     *
     * @return 返回素材文件在本地保存的地址,或者如果没有下载完成,或者下载出错,则返回null
     */
    File assetFindFile(@AssetType int type, String assetId, String url, String suffix);

}
