/*
 * Creates the directory at the given path, with any missing parents, when nothing exists there; a
 * null path or an existing entry is left alone.
 */
package com.belmeno.mgpa.turborx.base;

import java.io.File;

/**
 * Ensure that the directory exists.
 */
public abstract class DirectoryUtil {

    public static void ensureDirectory(String path) {
        File file = (path == null) ? null : new File(path);
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            file.mkdirs();
        } else if (file.isDirectory()) {
            return;
        }
    }
}
