package com.tencent.tga.livesdk.uitl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class SignUitl {

    /** MD5 (hex) of the APK's first signing certificate, or "" when it has none or is no APK. */
    public static String getApkSignatureMD5(Context context, String apkPath) {
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (info == null || info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            Signature signature = info.signatures[0];
            return MD5.bufferToString(MessageDigest.getInstance("MD5").digest(signature.toByteArray()));
        } catch (Exception e) {
            return "";
        }
    }
}
