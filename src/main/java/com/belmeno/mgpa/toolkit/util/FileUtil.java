package com.belmeno.mgpa.toolkit.util;

import java.io.File;

/**
 * File helpers of the SDK toolkit.
 */
public class FileUtil {

    public static boolean checkFileExsits(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }
}
