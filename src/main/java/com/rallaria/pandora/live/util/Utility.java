package com.rallaria.pandora.live.util;

import android.os.Environment;
import android.os.StatFs;

import com.rallaria.pandora.live.util.log.LogUtil;

public final class Utility {
    private Utility() {
    }

    /** Storage space. */
    public static final class Space {
        private static final String TAG = "PSR Space";

        private Space() {
        }

        /** The space left on the external storage in whole megabytes, 0 when it cannot be read. */
        public static long getExternalAvailableSpaceInMB() {
            try {
                StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                return statFs.getAvailableBytes() / (1024L * 1024L);
            } catch (IllegalArgumentException e) {
                LogUtil.e(TAG, e.getMessage());
                return 0;
            }
        }
    }
}
