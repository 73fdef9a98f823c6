/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): a script bundle in a file.
 */
package com.tencent.mtt.hippy.bridge.bundleloader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class HippyFileBundleLoader implements HippyBundleLoader {
    private final String path;

    public HippyFileBundleLoader(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String load() throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
