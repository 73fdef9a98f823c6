package com.tencent.weishi.gamesdk.core.download.utils;

import com.tencent.weishi.gamesdk.core.download.exception.CopyFileException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

    /**
     * The file at path, created empty with its parent directories when missing.
     */
    public static File generateFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("can not create directory " + parent);
        }
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("can not create file " + file);
        }
        return file;
    }

    /**
     * Lower-case hex MD5 of the file's content, or "" when it can not be read.
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Copies src over dest.
     */
    public static void copyFile(File dest, File src) throws CopyFileException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new CopyFileException("copy " + src + " to " + dest + " failed", e);
        }
    }
}
