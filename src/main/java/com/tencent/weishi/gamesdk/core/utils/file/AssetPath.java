/*
 * Maps an asset's type plus either its id or its hashed url to a file under the assets cache
 * directory, with one subfolder per type. The public builders dispatch on type to private
 * builders. Each private builder makes sure its subfolder exists with createDir and appends an
 * extension chosen by convertContentType. When the subfolder cannot be made, the file is placed
 * flat in the TAV cache root with a type prefix, so a path is still returned. Creating folders is
 * a side effect of every call.
 */
package com.tencent.weishi.gamesdk.core.utils.file;

import android.text.TextUtils;

import com.tencent.weishi.gamesdk.core.utils.MD5Util;

import java.io.File;

public class AssetPath {
    /**
     * Unknown type values, PAG and TMP all share the none folder. For example, (ASSET_TYPE_MUSIC,
     * "42", null) gives <root>/tav/assets/music/42.mp3.
     */
    public static File buildPathWithId(@IAssetManager.AssetType int type, String assetId, String suffix) {
        switch (type) {
            case IAssetManager.ASSET_TYPE_MUSIC:
                return buildPathForAudioWithId(assetId, suffix);
            case IAssetManager.ASSET_TYPE_TEMPLATE:
                return buildPathForTemplateWithId(assetId, suffix);
            case IAssetManager.ASSET_TYPE_IMG:
                return buildPathForImgWithId(assetId, suffix);
            case IAssetManager.ASSET_TYPE_NONE:
                return buildPathForTypeNoneWithId(assetId, suffix);
            default:
                return buildPathForTypeNoneWithId(assetId, suffix);
        }
    }

    /**
     * There is no image branch, so an image known only by url falls through to the none folder and
     * gets no default extension. The url itself is never used as a name, only its MD5Util.toMD5
     * value.
     */
    public static File buildPathWithUrl(@IAssetManager.AssetType int type, String url, String suffix) {
        switch (type) {
            case IAssetManager.ASSET_TYPE_MUSIC:
                return buildPathForAudioWithUrl(url, suffix);
            case IAssetManager.ASSET_TYPE_TEMPLATE:
                return buildPathForTemplateWithUrl(url, suffix);
            case IAssetManager.ASSET_TYPE_NONE:
            default:
                return buildPathForTypeNoneWithUrl(url, suffix);
        }
    }

    private static File buildPathForAudioWithId(String assetId, String suffix) {
        File assetCacheDir = getTavCacheDir();
        File cacheDir = new File(assetCacheDir, "music");
        if (!createDir(cacheDir)) {
            // The "music_" prefix keeps ids apart from other types, because every fallback shares
            // one flat directory.
            return new File(ExternalStorageManager.getTAVCacheDir(), "music_" + assetId + convertContentType(IAssetManager.ASSET_TYPE_MUSIC, suffix));
        }

        return new File(cacheDir, assetId + convertContentType(IAssetManager.ASSET_TYPE_MUSIC, suffix));
    }

    private static File buildPathForImgWithId(String assetId, String suffix) {
        File assetCacheDir = getTavCacheDir();
        File cacheDir = new File(assetCacheDir, "img");
        if (!createDir(cacheDir)) {
            return new File(ExternalStorageManager.getTAVCacheDir(), "img_" + assetId + convertContentType(IAssetManager.ASSET_TYPE_IMG, suffix));
        }
        return new File(cacheDir, assetId + convertContentType(IAssetManager.ASSET_TYPE_IMG, suffix));
    }

    private static File buildPathForAudioWithUrl(String url, String suffix) {
        File assetCacheDir = getTavCacheDir();
        File cacheDir = new File(assetCacheDir, "music");
        if (!createDir(cacheDir)) {
            return new File(ExternalStorageManager.getTAVCacheDir(), "music_" + MD5Util.toMD5(url) + convertContentType(IAssetManager.ASSET_TYPE_MUSIC, suffix));
        }

        // The same url and suffix always give the same name, so a repeat download lands on the
        // existing file.
        return new File(cacheDir, MD5Util.toMD5(url) + convertContentType(IAssetManager.ASSET_TYPE_MUSIC, suffix));
    }

    private static File buildPathForTemplateWithId(String assetId, String suffix) {
        File assetCacheDir = getTavCacheDir();
        File cacheDir = new File(assetCacheDir, "templates");
        if (!createDir(cacheDir)) {
            return new File(ExternalStorageManager.getTAVCacheDir(), "template_" + assetId + convertContentType(IAssetManager.ASSET_TYPE_TEMPLATE, suffix));
        }

        return new File(cacheDir, assetId + convertContentType(IAssetManager.ASSET_TYPE_TEMPLATE, suffix));
    }

    private static File buildPathForTemplateWithUrl(String url, String suffix) {
        File assetCacheDir = getTavCacheDir();
        File cacheDir = new File(assetCacheDir, "templates");
        if (!createDir(cacheDir)) {
            return new File(ExternalStorageManager.getTAVCacheDir(), "template_" + MD5Util.toMD5(url) + convertContentType(IAssetManager.ASSET_TYPE_TEMPLATE, suffix));
        }
        return new File(cacheDir, MD5Util.toMD5(url) + convertContentType(IAssetManager.ASSET_TYPE_TEMPLATE, suffix));
    }

    /**
     * The NONE type is passed to convertContentType, so with an empty suffix the file gets no
     * extension at all, whatever type the caller started with.
     */
    private static File buildPathForTypeNoneWithId(String assetId, String suffix) {
        File assetCacheDir = getTavCacheDir();
        File cacheDir = new File(assetCacheDir, "none");
        if (!createDir(cacheDir)) {
            return new File(ExternalStorageManager.getTAVCacheDir(), "unknown_" + assetId + convertContentType(IAssetManager.ASSET_TYPE_NONE, suffix));
        }

        return new File(cacheDir, assetId + convertContentType(IAssetManager.ASSET_TYPE_NONE, suffix));
    }

    private static File buildPathForTypeNoneWithUrl(String url, String suffix) {
        File assetCacheDir = getTavCacheDir();
        File cacheDir = new File(assetCacheDir, "none");
        if (!createDir(cacheDir)) {
            return new File(ExternalStorageManager.getTAVCacheDir(), "unknown_" + MD5Util.toMD5(url) + convertContentType(IAssetManager.ASSET_TYPE_NONE, suffix));
        }

        return new File(cacheDir, MD5Util.toMD5(url) + convertContentType(IAssetManager.ASSET_TYPE_NONE, suffix));
    }

    /**
     * Yields <common root>/tav/assets. getTAVCacheDir creates the tav folder, while the assets
     * folder itself is created by the mkdirs in createDir.
     */
    private static File getTavCacheDir() {
        return new File(ExternalStorageManager.getTAVCacheDir(), "assets");
    }

    /**
     * 在目标位置创建文件夹。文件夹本身如果存在的话，那么就不需要重新创建了。
     * 如果该位置是个同名文件，那么先删除该文件，然后再重新创建文件夹
     *
     * @param dir 创建的文件夹
     * @return true 创建成功或者已经创建过了。 false 创建失败
     */
    private static boolean createDir(File dir) {
        // mkdirs also creates a missing assets parent. It returns false on failure, which sends
        // callers to the flat fallback.
        if (!dir.exists()) {
            return dir.mkdirs();
        } else if (!dir.isDirectory()) {
            if (dir.delete()) {
                return dir.mkdirs();
            }
            return false;
        }
        return true;
    }

    /**
     * An empty or null suffix picks a per-type default. Otherwise a dot is added only when
     * missing, so "mp3" becomes ".mp3" and ".zip" stays ".zip".
     */
    private static String convertContentType(@IAssetManager.AssetType int type, String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            switch (type) {
                case IAssetManager.ASSET_TYPE_TEMPLATE:
                    return ".zip";
                case IAssetManager.ASSET_TYPE_MUSIC:
                    return ".mp3";
                case IAssetManager.ASSET_TYPE_TMP:
                    return ".zip.tmp";
                case IAssetManager.ASSET_TYPE_PAG:
                    return ".pag";
                case IAssetManager.ASSET_TYPE_IMG:
                    return ".jpg";
                case IAssetManager.ASSET_TYPE_NONE:
                default:
                    return "";
            }
        }
        if (suffix.startsWith(".")) {
            return suffix.trim();
        } else {
            return "." + suffix.trim();
        }
    }
}
