package com.tencent.weishi.gamesdk.core.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.weishi.gamesdk.core.download.DownloadInfo;
import com.tencent.weishi.gamesdk.core.download.DownloadInterface;
import com.tencent.weishi.gamesdk.core.download.TemplateDownloadManager;
import com.tencent.weishi.gamesdk.core.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 素材的 CMS 配置：效果包里可带 cms.json，
 * {"layers": {"PAG 图层名": "皮肤 id 或额外数据的 key"}, "images": ["需预先下载的图片 url"]}。
 * 图层映射供替换 PAG 图层使用，图片下载完成后才算效果下载完成。
 */
public class CmsManager {
    private static final String TAG = "CmsManager";
    public static final String CMS_FILE = "cms.json";

    private static class CmsConfig {
        Map<String, String> layers;
        List<String> images;
    }

    private static final CmsManager INSTANCE = new CmsManager();

    private final Map<String, String> layerNames = new ConcurrentHashMap<>();

    public static CmsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the package's cms.json. Returns true when there is nothing more to fetch, so the caller
     * reports success; false when the images are being downloaded, and then the callback hears of
     * the result with the images added to list.
     */
    public boolean downLoadCmsFile(String unzipDir, final DownloadInterface.DownloadCallback callback,
            final ArrayList<DownloadInfo> list) {
        File file = new File(unzipDir == null ? "" : unzipDir, CMS_FILE);
        if (!file.isFile()) {
            return true;
        }
        CmsConfig config;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            config = new Gson().fromJson(reader, CmsConfig.class);
        } catch (Exception e) {
            Log.e(TAG, "downLoadCmsFile: " + e);
            return true;
        }
        if (config == null) {
            return true;
        }
        if (config.layers != null) {
            layerNames.putAll(config.layers);
        }
        if (config.images == null || config.images.isEmpty()) {
            return true;
        }
        TemplateDownloadManager.getInstance().startDownloadPics(config.images, new DownloadInterface.DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String error, int code) {
                if (callback != null) {
                    callback.onError(error, code);
                }
            }

            @Override
            public void onProgress(float value) {
            }

            @Override
            public void onSuccess(ArrayList<DownloadInfo> images) {
                if (images != null) {
                    list.addAll(images);
                }
                TemplateDownloadManager.getInstance().callBackRunUiThread(callback, list);
            }
        });
        return false;
    }

    /** The skin id or extra-data key of a PAG layer, or "" when the layer is not configured. */
    public String getLayerNameMsg(String layerName) {
        String msg = TextUtils.isEmpty(layerName) ? null : layerNames.get(layerName);
        return msg == null ? "" : msg;
    }

    /** The value of key in the template's extra data, or "" when there is none. */
    public String getExtraDataData(String key, Map<String, String> extraData) {
        String value = TextUtils.isEmpty(key) || extraData == null ? null : extraData.get(key);
        return value == null ? "" : value;
    }
}
