/*
 * Groups file helpers for the asset cache: building asset paths and ids, extracting zip archives
 * next to their source, renaming downloaded temporary files, listing files by suffix, creating
 * timestamped output files and writing story JSON dumps. unZip does the extraction, and
 * unZipFileExist reuses it when no extracted folder exists yet. Paths come from AssetPath and
 * ExternalStorageManager.
 */
package com.tencent.weishi.gamesdk.core.utils.file;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.weishi.gamesdk.core.log.Log;
import com.tencent.weishi.gamesdk.core.utils.MD5Util;
import com.tencent.weishi.gamesdk.core.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * An empty id switches to the url-based path, as AssetManager does, but without its check that
     * the url is non-empty.
     */
    public static String generatePath(int type, String id, String assetUrl, String suffix) {
        if (TextUtils.isEmpty(id)) {
            return AssetPath.buildPathWithUrl(type, assetUrl, suffix).getPath();
        } else {
            return AssetPath.buildPathWithId(type, id, suffix).getPath();
        }
    }

    // 素材的唯一 key 信息：id 加上 key 的 MD5
    public static String generateAssertId(String id, String key) {
        // Both parts are required. For example, id "7" and key "k" give "7_" followed by
        // MD5Util.toMD5("k"), and either one empty yields null.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(key)) {
            return id + "_" + MD5Util.toMD5(key);
        }
        return null;
    }

    // 解压文件
    public static synchronized String unZip(String zipPath) {
        if (TextUtils.isEmpty(zipPath))
            return null;

        File zipFile = new File(zipPath);
        if (!zipFile.exists())
            return null;

        String unzipPath = null;
        if (zipPath.endsWith(".zip")) {
            String targetPath = zipPath.substring(0, zipPath.lastIndexOf('.'));
            File dir = new File(targetPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            ZipArchiveInputStream in = null;
            FileOutputStream out = null;
            BufferedOutputStream bos = null;
            try {
                in = getZipFile(zipFile);
                ZipArchiveEntry entry = null;
                while ((entry = in.getNextZipEntry()) != null) {
                    String fileName = entry.getName();
                    // Entries naming a parent step are skipped outright, and isInsideDir below
                    // rechecks the canonical location of every entry.
                    if (fileName.contains("../"))
                        continue;
                    if (entry.isDirectory()) {
                        String unzipToFilePath = targetPath + File.separator + fileName;
                        Log.d(TAG, "unZip entry is folder, path = " + unzipToFilePath);
                        File file = new File(unzipToFilePath);
                        if (!isInsideDir(file, targetPath))
                            continue;
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // Only the first extracted entry decides the returned path, so an archive
                        // that starts with a single top-level folder yields that folder.
                        if (TextUtils.isEmpty(unzipPath))
                            unzipPath = file.getPath();
                    } else {
                        // Parent directories are created for file entries, so an archive without
                        // directory entries unpacks too; its first file's directory is the result.
                        int bufSize = 4 * 1024;
                        byte[] buf = new byte[bufSize];
                        String unzipToFilePath = targetPath + File.separator + fileName;
                        Log.d(TAG, "unZip entry is file, path = " + unzipToFilePath);
                        File file = new File(unzipToFilePath);
                        if (!isInsideDir(file, targetPath))
                            continue;
                        file.getParentFile().mkdirs();
                        if (TextUtils.isEmpty(unzipPath))
                            unzipPath = file.getParent();
                        int len = 0;
                        try {
                            out = new FileOutputStream(file);
                            bos = new BufferedOutputStream(out, bufSize);
                            // Reads until the current entry ends, because ZipArchiveInputStream
                            // returns -1 at each entry boundary and not only at the end of the
                            // archive.
                            while ((len = in.read(buf)) != -1) {
                                bos.write(buf, 0, len);
                            }
                            bos.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Rethrown so that the outer handler deletes the partly extracted
                            // folder.
                            throw e;
                        } finally {
                            try {
                                if (bos != null) {
                                    bos.close();
                                }
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                unzipPath = null;
                // Removing the folder keeps unZipFileExist from taking a half-extracted folder for
                // a finished one.
                deleteRecursively(dir);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                Log.appenderFlush(false);
            }
        }
        return unzipPath;
    }

    /**
     * Children are deleted before the folder because File.delete removes only empty directories.
     * listFiles returns null for plain files, which ends the recursion.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static ZipArchiveInputStream getZipFile(File zipFile) throws Exception {
        return new ZipArchiveInputStream(
                new BufferedInputStream(
                        new FileInputStream(zipFile)));
    }

    /**
     * Compares canonical paths with a trailing separator, so "/a/t2/x" is not accepted for the
     * folder "/a/t". The folder itself also counts as inside.
     */
    private static boolean isInsideDir(File file, String dirPath) throws IOException {
        String dir = new File(dirPath).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(dir) || target.startsWith(dir + File.separator);
    }

    public static boolean fileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }


    /**
     * 获取输出文件路径
     *
     * @param context 上下文
     * @param name    文件夹路径
     * @return 文件绝对路径
     */
    public static String getOutputPath(Context context, String name) {
        // Each call makes a new .mp4 named by the current time in milliseconds. If that name
        // already exists, createNewFile returns false, the user sees a toast and null is returned.
        File folderDir = new File(name);
        if (!folderDir.exists()) {
            folderDir.mkdirs();
        }
        File f = new File(folderDir, System.currentTimeMillis() + ".mp4");
        try {
            if (f.createNewFile()) {
                return f.getAbsolutePath();
            } else {
                Toast.makeText(context, "创建输出文件失败", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "创建输出文件失败", Toast.LENGTH_SHORT).show();
        }
        return null;
    }


    /**
     * An existing target folder is returned as it is, without checking its contents. Only when it
     * is missing is the archive extracted.
     */
    public static String unZipFileExist(File zipFile) {
        String localPath = zipFile.getAbsolutePath();
        if (!TextUtils.isEmpty(localPath) && localPath.endsWith(".zip")) {
            String unZipPath = localPath.substring(0, localPath.lastIndexOf('.'));
            File unZipFile = new File(unZipPath);
            if (unZipFile.exists()) {
                return unZipFile.getAbsolutePath();
            } else {
                return unZip(localPath);
            }
        }
        return null;
    }

    /**
     * 将文件名中的.zip.tmp转换为.zip
     *
     * @return 新文件的绝对路径，文件不存在时返回空字符串
     */
    public static String renameFile(File oFile) {
        // Drops the last extension, so "song.zip.tmp" becomes "song.zip", and any file already at
        // that name is deleted first. The returned path is built from the name alone, and the
        // result of renameTo is not checked.
        if (oFile == null || !oFile.exists()) {
            return "";
        }
        String filePath = oFile.getAbsolutePath();
        String newName = filePath.substring(0, filePath.lastIndexOf('.'));
        File nFile = new File(newName);
        if (nFile.exists()) {
            nFile.delete();
        }
        oFile.renameTo(nFile);
        return nFile.getAbsolutePath();
    }


    /**
     * Returns bare file names, not full paths, matched by suffix. Empty arguments give null, and a
     * missing folder or one that cannot be listed gives an empty list.
     */
    public static List<String> findFilesFormPath(String path, String fileType) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileType)) {
            return null;
        }

        List<String> result = new ArrayList<>();

        File fileDir = new File(path);
        if (!fileDir.exists()) {
            return result;
        }
        String[] files = fileDir.list();
        if (files != null && files.length > 0) {
            for (String name : files) {
                if (name.endsWith(fileType)) {
                    result.add(name);
                }
            }
        }
        return result;
    }

    /**
     * 记录每次打印的JSON，文件名  story-OBJECTNAME_日期.json
     */
    public static void writeStoryJson(String objectName, String storyJson) {
        // Nothing is written for empty JSON. getStoryDir creates the folder first, the text is
        // encoded as UTF-8, and write errors are only printed.
        if (TextUtils.isEmpty(storyJson))
            return;
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        String storyFilePath = ExternalStorageManager.getStoryDir() + File.separator + "story-" + objectName + "_" + Utils.getStringDate() + ".json";
        try {
            fos = new FileOutputStream(storyFilePath);
            writer = new OutputStreamWriter(fos, "UTF-8");
            writer.write(storyJson);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
