package com.tencent.estv.livesdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    private static final String TAG = "livesdk_FileUtils";

    /** Writes the stream to the file (its folder made as needed) and closes the stream. */
    public static boolean writeFileFromIS(File file, InputStream is, boolean append) {
        if (is == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file, append)) {
            copy(is, out);
            return true;
        } catch (IOException e) {
            L.e(TAG, "write " + file + " failed: " + e.getMessage());
            return false;
        } finally {
            closeIO(is);
        }
    }

    public static boolean copyFile(File src, File dest) {
        try {
            return writeFileFromIS(dest, new FileInputStream(src), false);
        } catch (IOException e) {
            L.e(TAG, "copy " + src + " failed: " + e.getMessage());
            return false;
        }
    }

    public static boolean byteArray2File(byte[] data, File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            L.e(TAG, "write " + file + " failed: " + e.getMessage());
            return false;
        }
    }

    /** The file's SHA-256 as lower-case hex; "" when it cannot be read. */
    public static String getFileHash256ToString(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            L.e(TAG, "hash " + file + " failed: " + e.getMessage());
            return "";
        }
    }

    /** Unpacks the zip's entry into dir, under the entry's name. */
    public static void copyFileFormZip(File zip, String entryName, File dir) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                throw new IOException(entryName + " not in " + zip);
            }
            if (!writeFileFromIS(new File(dir, entryName), zipFile.getInputStream(entry), false)) {
                throw new IOException("cannot unpack " + entryName);
            }
        }
    }

    public static String readFile2String(File file, String charsetName) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString(charsetName);
        }
    }

    /** The stream's text (UTF-8), the stream closed; "" when it cannot be read. */
    public static String readInputStream2String(InputStream is) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(is, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            closeIO(is);
        }
    }

    public static void closeIO(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Deletes the folder and all in it; true when it is gone. */
    public static boolean deleteDir(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child.getPath());
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete() || !dir.exists();
    }

    /** Zips the files at the paths, each under its name; paths that are no file are skipped. */
    public static void zipFiles(List<String> paths, String zipPath) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (String path : paths) {
                File file = new File(path);
                if (path.isEmpty() || !file.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
