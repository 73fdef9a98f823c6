/*
 * Describes one file within a transfer job: its name, paths, size, checksums, type and error code.
 * It is serializable, and two constants give the values for `type`. The copy constructor
 * duplicates an existing entry field by field.
 */
package com.belmeno.mgpa.bilink;

import java.io.Serializable;

/**
 * File Information in a JOB
 */
public class BiLinkTransferFileInfo implements Serializable {
    // 内部使用
    public String jobId;
    // 文件序号
    public int indexId;

    // 文件名
    public String filename;
    // 文件的路径
    public String filepath;
    // 源目录
    public String sourceDir;
    public String destDir;
    // source md5
    public String md5;
    public String extraInfo;
    // 文件是否校验过md5
    public boolean md5Check;
    // 文件是否校验过crc32
    public boolean crc32Check;
    // 文件大小
    public long size;
    // crc32校验值
    public long crc32;

    // source type:0:apk 1:source
    public int type;
    // 文件路径标签
    public String filePathTag;
    // 错误码
    public int errorCode;

    /**
     * Values for `type`: 0 for an apk and 1 for a source file.
     */
    public final static int TYPE_APK = 0;
    public final static int TYPE_SOURCE = 1;

    public BiLinkTransferFileInfo() {
    }

    /**
     * Leaves out `jobId`, `md5Check`, `crc32Check` and `crc32`, so entries that differ only in
     * those print the same.
     */
    @Override
    public String toString() {
        return "BiLinkTransferFileInfo{" +
                "indexId=" + indexId +
                ", filename='" + filename + '\'' +
                ", filepath='" + filepath + '\'' +
                ", sourceDir='" + sourceDir + '\'' +
                ", destDir='" + destDir + '\'' +
                ", md5='" + md5 + '\'' +
                ", size=" + size +
                ", type=" + type +
                ", filePathTag=" + filePathTag +
                ", errorCode=" + errorCode +
                ", extraInfo='" + extraInfo +
                '}';
    }

    /**
     * Copies each of the fifteen instance fields; the strings are shared, which is fine because
     * Java strings are immutable.
     */
    public BiLinkTransferFileInfo(BiLinkTransferFileInfo other) {
        this.jobId = other.jobId;
        this.indexId = other.indexId;
        this.filename = other.filename;
        this.filepath = other.filepath;
        this.sourceDir = other.sourceDir;
        this.destDir = other.destDir;
        this.md5 = other.md5;
        this.md5Check = other.md5Check;
        this.size = other.size;
        this.type = other.type;
        this.filePathTag = other.filePathTag;
        this.errorCode = other.errorCode;
        this.extraInfo = other.extraInfo;

        this.crc32 = other.crc32;
        this.crc32Check = other.crc32Check;
    }
}
