package com.tencent.estv.livesdk.utils;

import android.content.Context;

import java.io.File;

/**
 * The SDK's files, kept apart per key (app id and environment): the plugin zip, the skin and a
 * folder for unpacked and downloaded files.
 */
public class FilePath {
    public static File DIR_TMP;
    public static File FILE_PLUGIN;
    public static File FILE_SKIN;

    public static void init(Context context, String key) {
        File dir = new File(context.getFilesDir(), "estv/" + key);
        DIR_TMP = new File(dir, "tmp");
        DIR_TMP.mkdirs();
        FILE_PLUGIN = new File(dir, "estv-plugin.zip");
        FILE_SKIN = new File(dir, "est.skin");
    }
}
