/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): where a script bundle comes from.
 */
package com.tencent.mtt.hippy.bridge.bundleloader;

import java.io.IOException;

public interface HippyBundleLoader {
    String getPath();

    String load() throws IOException;
}
