/*
 * Stand-in for the Tencent Video player kit's set-up (com.tencent.qqlive.tvkplayer.TVideoMgr): keeps what it is given.
 */
package com.tencent.qqlive.tvkplayer;

import android.content.Context;

import com.tencent.qqlive.tvkplayer.vinfo.TVKPlatformInfo;

public class TVideoMgr {
    private static Context sContext;
    private static int sPlatform;
    private static String sQimei;
    private static OnTVideoLogListener sLogListener;
    private static TVKPlatformInfo sPlatformInfo;

    public interface OnTVideoLogListener {
        int v(String tag, String msg);

        int i(String tag, String msg);

        int d(String tag, String msg);

        int e(String tag, String msg);

        int w(String tag, String msg);
    }

    public static void init(Context context, int platform, String qimei) {
        sContext = context.getApplicationContext();
        sPlatform = platform;
        sQimei = qimei;
    }

    public static void setOnLogListener(OnTVideoLogListener listener) {
        sLogListener = listener;
    }

    public static void registerTVideoPlatformInfo(TVKPlatformInfo info) {
        sPlatformInfo = info;
    }
}
