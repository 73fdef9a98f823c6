/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): a script bundle among the app's
 * assets.
 */
package com.tencent.mtt.hippy.bridge.bundleloader;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class HippyAssetBundleLoader implements HippyBundleLoader {
    private final Context context;
    private final String assetPath;

    public HippyAssetBundleLoader(Context context, String assetPath) {
        this.context = context;
        this.assetPath = assetPath;
    }

    @Override
    public String getPath() {
        return "assets://" + assetPath;
    }

    @Override
    public String load() throws IOException {
        try (InputStream in = context.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
