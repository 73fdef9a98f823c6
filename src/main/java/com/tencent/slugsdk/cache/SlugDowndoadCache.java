package com.tencent.slugsdk.cache;

import android.content.Context;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.util.SlugException;
import com.tencent.slugsdk.util.SlugFile;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * Downloads one project's offline package (a zip) and puts it in place of the project's folder
 * under the offline cache root (SlugConfigService.getLocalCacheConfigPath). Runs on the caller's
 * thread, the config service's. A failure is recorded in SlugConfig's errors (3 download, 4 unzip,
 * 5 replacing the old package) and the project's version is forgotten, so the next run tries again.
 */
public class SlugDowndoadCache {
    private static final String TAG = "SlugDowndoadCache";

    public SlugDowndoadCache(Context context, String packageUrl, final String version, final String projectName) {
        final File root = new File(SlugConfigService.getLocalCacheConfigPath(context));
        final File unpacked = new File(root, projectName + ".download");
        final int[] error = {3};
        root.mkdirs();
        SlugFile.deleteFiles(unpacked);
        boolean done = SlugFile.downloadFile(packageUrl, new SlugFile.DownloadCallback() {
            @Override
            public boolean callback(InputStream inputStream) throws IOException, SlugException {
                error[0] = 4;
                return SlugUtil.UnZipFolder(new ZipInputStream(inputStream), unpacked.getPath());
            }
        });
        if (done) {
            File project = new File(root, projectName);
            SlugFile.deleteFiles(project);
            done = unpacked.renameTo(project);
            error[0] = 5;
        }
        if (!done) {
            SlugLog.e(TAG, "offline package failed: " + projectName + " " + version + " code " + error[0]);
            SlugFile.deleteFiles(unpacked);
            SlugConfig.getInstance().versionMap.remove(projectName);
            SlugConfig.getInstance().setCacheDownloadError(error[0], version, projectName);
            return;
        }
        SlugLog.i(TAG, "offline package ready: " + projectName + " " + version);
    }
}
