package com.tencent.up.nb.update.download.util;

/**
 * How much one ranged request asks for: carrier WAP gateways take small pieces.
 */
public class DownloadSetting {
    private static final int SPLIT_SIZE_WAP = 256 * 1024;
    private static final int SPLIT_SIZE_NET = 1024 * 1024;

    public static int getSplitSizeInBytes(String netType) {
        return netType != null && netType.contains("wap") ? SPLIT_SIZE_WAP : SPLIT_SIZE_NET;
    }
}
