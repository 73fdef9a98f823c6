package com.tencent.up.nb.update.download.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.up.nb.update.download.util.GlobalUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Where NB packages are kept, and the writer of one download. Under the app's files dir, per
 * partition (setPatitionId): nb/<partition>/package holds the downloads (getSaveFilePath) and one
 * folder per package URL (getNBCachePath); nb/<partition>/files holds the unzipped package in use.
 * A download is written into its temp file at the offset given, and becomes the named file with its
 * last piece.
 */
public class DownloadFileManager {
    private static volatile String sPartitionId = "";
    private final String mTempFileName;
    private final String mFileName;
    private RandomAccessFile mFile;

    public DownloadFileManager(String tempFileName, String fileName) {
        mTempFileName = tempFileName;
        mFileName = fileName;
    }

    /** Empty ids are ignored; characters that are not safe in a folder name become '_'. */
    public static void setPatitionId(String partitionId) {
        if (!TextUtils.isEmpty(partitionId)) {
            sPartitionId = partitionId.replaceAll("[^A-Za-z0-9._-]", "_");
        }
    }

    private static File base() {
        Context context = GlobalUtil.getInstance().getContext();
        if (context == null) {
            throw new IllegalStateException("the download module has no context yet");
        }
        File nb = new File(context.getFilesDir(), "nb");
        return TextUtils.isEmpty(sPartitionId) ? nb : new File(nb, sPartitionId);
    }

    public static String getNBSavePathRootDir() {
        return new File(base(), "package").getAbsolutePath();
    }

    public static String getNBRealUseFilesDir() {
        return new File(base(), "files").getAbsolutePath();
    }

    public static String getNBCachePath(String urlMd5) {
        return getNBSavePathRootDir() + File.separator + urlMd5;
    }

    public static String getSaveFilePath(String fileName) {
        return getNBSavePathRootDir() + File.separator + fileName;
    }

    public static boolean isSDCardExistAndCanWrite() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Writes len bytes at offset of the temp file; with last, the temp file is closed and renamed to
     * the file's name. False if any of it fails.
     */
    public boolean write(byte[] buffer, int off, int len, long offset, boolean last) {
        try {
            if (mFile == null) {
                File temp = new File(getSaveFilePath(mTempFileName));
                temp.getParentFile().mkdirs();
                mFile = new RandomAccessFile(temp, "rw");
            }
            mFile.seek(offset);
            mFile.write(buffer, off, len);
            if (last) {
                close();
                File done = new File(getSaveFilePath(mFileName));
                done.delete();
                return new File(getSaveFilePath(mTempFileName)).renameTo(done);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        if (mFile != null) {
            try {
                mFile.close();
            } catch (IOException ignored) {
                // nothing left to write
            }
            mFile = null;
        }
    }

    public void deleteTempFile() {
        close();
        new File(getSaveFilePath(mTempFileName)).delete();
    }
}
