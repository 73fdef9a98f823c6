package com.tencent.slugsdk.cache;

import android.content.Context;
import android.net.Uri;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLConnection;

/**
 * Serves a page's requests from the offline packages. Offline is on when the config enabled the
 * cache and the page's URL asked for it (offlinePackage=1). A request URL, less its query and
 * fragment, is looked up in the routes (SlugConfig.cacheMap); the route's value is the file's path
 * under the offline cache root ("project/path"). Null lets the web view go to the network.
 */
public class SlugGetLocalSource {
    private static final String TAG = "SlugGetLocalSource";

    public static WebResourceResponse getFilterSourceResponse(String url, Context context) {
        SlugConfig config = SlugConfig.getInstance();
        if (url == null || config == null || !config.isEnableCache() || !"1".equals(config.enableUrlOffline)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            String key = uri.getScheme() + "://" + uri.getEncodedAuthority() + uri.getEncodedPath();
            String route = config.cacheMap.get(key);
            if (route == null) {
                return null;
            }
            File root = new File(SlugConfigService.getLocalCacheConfigPath(context)).getCanonicalFile();
            File file = new File(root, route).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
                return null;
            }
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            SlugLog.i(TAG, "offline " + url + " -> " + route);
            return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, "UTF-8", new FileInputStream(file));
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }
}
