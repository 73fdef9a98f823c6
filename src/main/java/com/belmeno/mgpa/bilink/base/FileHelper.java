package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.util.BiLinkLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * File helpers for the transfer and its side files.
 */
public class FileHelper {

    public static boolean exists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /**
     * Writes content as UTF-8, replacing the file; an error is logged.
     */
    public static void writeFile(String path, String content) {
        File file = new File(path);
        ensureDirectory(file.getParent());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            BiLinkLog.error("[BiLink][FileHelper]", "write " + path + " failed: " + e.getMessage());
        }
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    public static void ensureDirectory(String path) {
        if (path != null) {
            new File(path).mkdirs();
        }
    }
}
