package com.tencent.tmgp.Common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.tencent.tmgp.Common.sdk.DouYinAbility;

import java.io.File;

/**
 * Turns a local file into a content URI of the app's FileProvider (authority
 * "<package>.fileProvider"), so that another app may read it.
 */
public class PathUtil {

    public static String GetSharePathWithProvider(Context context, String path) {
        return SGameUtility.getUriForFile(context, path);
    }

    /** The Douyin apps get read access to the URI, as their share pages open it themselves. */
    public static String getDouYinSharePathWithProvider(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        for (String pkg : new String[]{DouYinAbility.DOUYIN_PACKAGE_NAME, DouYinAbility.DOUYIN_LITE_PACKAGE_NAME,
                DouYinAbility.DOUYIN_HOTSOON_PACKAGE_NAME}) {
            context.grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return uri.toString();
    }
}
