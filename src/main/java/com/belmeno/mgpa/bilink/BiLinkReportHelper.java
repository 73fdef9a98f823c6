package com.belmeno.mgpa.bilink;

import com.belmeno.mgpa.bilink.base.BiLinkReporter;

/**
 * 功能说明
 * 外部调用工具类
 */
public class BiLinkReportHelper {

    /**
     * 埋点辅助
     *
     * @param key key
     * @param value value
     */
    public static void markEvent(String key, String value) {
        // Entries stay in the common params until BiLinkManager.release() clears them.
        BiLinkReporter.INSTANCE.getCommonParams().put(key, value);
    }
}
