package com.tencent.weishi.gamesdk.core.gametemplate.model;

import android.util.Log;

import com.tencent.tav.decoder.logger.Logger;
import com.tencent.tavkit.ciimage.CIImage;

import java.io.File;
import java.util.HashMap;

/**
 * Resolves effect material names to files inside one materials directory and caches decoded
 * overlay images. Paths come from getFilePath, which keeps only the last segment of a name, so any
 * directory prefix in the name is ignored, and missing files yield null. getOverlayImage and
 * release share the image cache under the object's lock, and release frees every cached image.
 */
public class EffectAssetsManager {
    private final String TAG = "EffectAssetsManager@" + Integer.toHexString(hashCode());
    /**
     * 特效素材路径
     */
    private String materialsDir;

    /**
     * 在合成之前指定一段 BGM
     */
    private String randomBgmPath;

    /**
     * PAG动画资源的本地路径
     */
    private String trailerPagPath;

    /**
     * 缓存 Image对象，外部调用getOverlayImage时返回缓存对象的副本
     */
    private HashMap<String, CIImage> imageCache = new HashMap<>();

    public void setMaterialsDir(String materialsDir) {
        this.materialsDir = materialsDir;
    }

    public void setRandomBgmPath(String randomBgmPath) {
        this.randomBgmPath = randomBgmPath;
    }

    public String findBGMPath(String[] bgmFiles) {
        // With two or more candidates the array's contents are ignored and the path given to
        // setRandomBgmPath is returned, without an existence check.
        if (bgmFiles.length == 0) {
            return null;
        }
        if (bgmFiles.length == 1) {
            return getFilePath(bgmFiles[0]);
        } else {
            // 多于一个 BGM 时，使用指定的 randomBgmPath
            return randomBgmPath;
        }
    }

    public String findAudioPath(String name) {
        return getFilePath(name);
    }

    public String findImagePath(String name) {
        return getFilePath(name);
    }

    public String findMovPath(String name) {
        return getFilePath(name);
    }

    public String getFilePath(String name) {
        String[] fieldValues = name.split("/");
        // materialsDir must end with a separator; a name "fx/star.png" resolves to materialsDir
        // followed by "star.png".
        String path = materialsDir + fieldValues[fieldValues.length - 1];
        if (!new File(path).exists()) {
            Logger.e(TAG, "getFilePath: 素材文件不存在！path = " + path + ", stack = " + Log.getStackTraceString(new RuntimeException()));
            path = null;
        }
        return path;
    }

    /**
     * PAG动画的本地路径
     * @return Path
     */
    public String getTrailerPagPath() {
        return trailerPagPath;
    }

    public void setTrailerPagPath(String trailerPagPath) {
        this.trailerPagPath = trailerPagPath;
    }

    public synchronized CIImage getOverlayImage(String fileId) {
        String path = findImagePath(fileId);
        if (path == null) {
            return null;
        }

        if (imageCache.get(path) == null) {
            CIImage image = new CIImage(path);
            imageCache.put(path, image);
        }
        // The cache key is the resolved path, so names differing only in their directory part
        // share one decoded image.
        return imageCache.get(path).simpleClone();
    }

    public synchronized void release() {
        for (CIImage image: imageCache.values()) {
            image.release();
        }
        imageCache.clear();
    }
}
