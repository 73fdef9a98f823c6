/*
 * Serializable per-file descriptor built by copying a BiLinkTransferFileInfo under a given job id.
 * It carries the name, local and remote paths, size, type and the MD5 settings a transfer needs.
 * toString lists every field for logging.
 */
package com.belmeno.mgpa.bilink.transfer;

import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo;

import java.io.Serializable;

public class TransferFileInfo implements Serializable {

    /**
     * Taken from the constructor argument, not from the copied source info.
     */
    public String jobId;
    public int indexId;
    public int type;
    public long size;
    public String filename;    // 文件名称
    public String filepath;    // 本地文件保存目录路径
    public String sourceDir;   // 源机本地文件路径
    public String destDir;     // 目标机本地文件路径
    public String md5;
    public boolean md5Check;   // 是否需要md5校验

    /**
     * Copies each field one by one from a source that must be non-null, and ignores any job id the
     * source holds in favour of the jobId argument.
     */
    public TransferFileInfo(String jobId, BiLinkTransferFileInfo transferFileInfo) {
        this.jobId = jobId;
        this.indexId = transferFileInfo.indexId;
        this.filename = transferFileInfo.filename;
        this.filepath = transferFileInfo.filepath;
        this.sourceDir = transferFileInfo.sourceDir;
        this.destDir = transferFileInfo.destDir;
        this.md5 = transferFileInfo.md5;
        this.md5Check = transferFileInfo.md5Check;
        this.size = transferFileInfo.size;
        this.type = transferFileInfo.type;
    }

    @Override
    public String toString() {
        return "TransferFileInfo{" +
                "jobId='" + jobId + '\'' +
                ", indexId=" + indexId +
                ", type=" + type +
                ", size=" + size +
                ", filename='" + filename + '\'' +
                ", filepath='" + filepath + '\'' +
                ", sourceDir='" + sourceDir + '\'' +
                ", destDir='" + destDir + '\'' +
                ", md5='" + md5 + '\'' +
                ", md5Check=" + md5Check +
                '}';
    }
}
