package com.belmeno.mgpa.toolkit.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File helpers of the SDK toolkit.
 */
public class FileUtil {

    public static boolean checkFileExsits(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /**
     * The file's MD5 as 32 lowercase hex digits; "" when it can't be read.
     */
    public static String calcMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.debug("FileUtil: calcMD5 " + e);
            return "";
        }
    }
}
