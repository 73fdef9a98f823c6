/*
 * Static helpers for the tool's files: extension checks, time-based names for captures, logs and
 * log archives, and per-type folders under the app's external files or cache directory. It also
 * zips a folder, copies a file to the public Downloads folder and shares a file through a chooser.
 * Each folder getter creates its directory on demand and returns a path ending in a slash, so a
 * name from the create methods can be appended directly.
 */
package com.tencent.bugsubmit.sgame.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BSSGDirUtil {

    /**
     * 存储根目录
     */
    public static String storageRootPath;

    /**
     * 游戏信息文本存储路径
     */
    public static String gameInfoFilePath;

    /**
     * 上报信息文本存储路径
     */
    public static String reportInfoFilePath;

    public static boolean matchVideoFile(String path) {
        String[] extensions = new String[]{".mp4"};
        for (String ext : extensions) {
            // Matching is case-sensitive on the end of the path, so "clip.MP4" is not treated as a
            // video.
            if (path.endsWith(ext))
                return true;
        }
        return false;
    }

    public static boolean matchImageFile(String path) {
        String[] extensions = new String[]{".jpg", ".jpeg", ".png"};
        for (String ext : extensions) {
            if (path.endsWith(ext))
                return true;
        }
        return false;
    }

    public static String createVideoName() {
        // The name is the current time in milliseconds, so two calls within the same millisecond
        // give the same name.
        return System.currentTimeMillis() + ".mp4";
    }

    public static String createImageName() {
        return System.currentTimeMillis() + ".jpg";
    }

    /**
     * 创建日志文件名
     */
    public static String createLogFileName() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String time = sdf.format(date);
        // The date has day precision, so all logs of one process on one day share a single file
        // name: process name, then the yyyy-MM-dd date, then .txt.
        return BSSGUtil.getCurrentProcessName() + "." + time + ".txt";
    }

    /**
     * 创建压缩包名
     */
    public static String createLogExportFileName() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String time = sdf.format(date);
        return time + ".zip";
    }

    public static String getScreenRecordsDir(Context context) {
        // Directory creation is best effort: the result of mkdirs is ignored and the path is
        // returned either way.
        String path = context.getExternalFilesDir(null) + "/bugsubmit/record/";

        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return path;
    }

    public static String getCacheDir(Context context) {
        String path = context.getExternalCacheDir() + "/bugsubmit/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static String getScreenShotDir(Context context) {
        String path = context.getExternalFilesDir(null) + "/bugsubmit/screenshot/";

        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return path;
    }

    public static String getLogDir(Context context) {
        String path = context.getExternalFilesDir(null) + "/bugsubmit/log/";

        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return path;
    }

    /**
     * 获取本地常用提单模板路径
     */
    public static String getRecentlyBillsDir(Context context) {
        String path = context.getExternalFilesDir(null) + "/bugsubmit/template/";

        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return path;
    }

    /**
     * 压缩文件夹下的所有文件
     */
    public static void zipFolder(String srcPath, String outputPath) {
        try {
            FileOutputStream fos = new FileOutputStream(outputPath);
            ZipOutputStream zipOut = new ZipOutputStream(fos);

            File fileSource = new File(srcPath);
            if (!fileSource.exists()) return;

            // Entry names start with the source folder's own name, so a folder "log" holding
            // "a.txt" yields the entry "log/a.txt" and unpacks into a log folder.
            addFolderToZip(fileSource, fileSource.getName(), zipOut);
            zipOut.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            BSSGLog.e("zipFolder", e);
        }
    }

    private static void addFolderToZip(File folder, String entryName, ZipOutputStream zout) throws IOException {
        File[] files = folder.listFiles();

        if (files == null) {
            zout.closeEntry();
            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders recurse with a longer prefix and get no entry of their own, so an
                // empty subfolder leaves nothing in the archive.
                addFolderToZip(file, entryName + "/" + file.getName(), zout);
            } else {
                // Each file is streamed in 1024-byte chunks, so a large file is never held in
                // memory whole.
                byte[] data = new byte[1024];
                int count;
                FileInputStream fi = new FileInputStream(file);
                zout.putNextEntry(new ZipEntry(entryName + "/" + file.getName()));
                while ((count = fi.read(data)) > 0) {
                    zout.write(data, 0, count);
                }
                //别忘了，最后要关闭当前的ZipEntry
                zout.closeEntry();
                fi.close();
            }
        }
    }

    /**
     * 保存文件到Downloads目录
     */
    public static boolean saveFileToDownloads(File file) {
        File sysLogPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // Files land in a BugSubmit folder inside the public Downloads directory under their own
        // name; false means that folder could not be created, otherwise the copy's result is
        // returned.
        File saveDir = new File(sysLogPath, "/BugSubmit");
        if (!saveDir.exists()) {
            if (!saveDir.mkdirs()) {
                return false;
            }
        }
        return BSSGUtil.copyFile(file, new File(saveDir, file.getName()));//文件写入
    }

    /**
     * 分享日志文件到其他App
     */
    public static void shareFile(Context context, File file) {
        if (!file.exists()) return;

        //Android SDK >= 18
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        Uri u = BSSGUtil.fileToUri(file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_STREAM, u);
        share.setType("*/*");// 此处可发送多种文件
        // The chooser is what is started, so it carries NEW_TASK too.
        context.startActivity(Intent.createChooser(share, "分享提单助手日志").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

}
