package com.tencent.up.nb.update.download.util;

/**
 * The HTTP proxy of a carrier WAP connection: the one the system sets for the current access point
 * (none when there is none).
 */
public class HttpClientUtil {
    @SuppressWarnings("deprecation")
    public static String mProxyHost = android.net.Proxy.getDefaultHost();
    public static String mCTProxyHost = mProxyHost;
    @SuppressWarnings("deprecation")
    public static int mProxyPort = android.net.Proxy.getDefaultPort();
}
