/*
 * Holds the running state of one file within a transfer job: its status code, error code, bytes
 * sent against the file size, and its timing and speed. All counters start at zero, and other code
 * is expected to update the public fields.
 */
package com.belmeno.mgpa.bilink.transfer.status;

import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo;

import java.io.Serializable;

public class SingleFileTransferStatus implements Serializable {

    public BiLinkTransferFileInfo fileInfo;     // 文件信息
    public int transferStatus;       // 当前传输状态
    public int errorCode;
    public long currentFileTransferSize;      // 当前已经传输的大小
    public long currentFileSize;      // 当前文件大小

    public long currentFileStartTime;   // 当前文件传输开始时间戳
    public long currentFileEndTime;     // 当前文件传输结束时间戳
    public long currentFileElapsedTime;   // 当前文件传输所用时间
    public long currentFileSpeed;       // 当前文件传输速度

    /**
     * currentFileSize starts at 0 rather than being taken from fileInfo, so the caller must set
     * it.
     */
    public SingleFileTransferStatus(BiLinkTransferFileInfo fileInfo){
        this.transferStatus = 0;
        this.currentFileTransferSize = 0;
        this.currentFileSize = 0;
        this.errorCode = 0;

        this.currentFileStartTime = 0;
        this.currentFileEndTime = 0;
        this.currentFileElapsedTime = 0;
        this.currentFileSpeed = 0;

        this.fileInfo = fileInfo;

    }

    /**
     * Reads jobId, indexId and filename through fileInfo, so it needs a non-null fileInfo.
     */
    @Override
    public String toString() {
        return "SingleFileTransferStatus{" +
                "jobId='" + fileInfo.jobId + '\'' +
                ", fileIndexId=" + fileInfo.indexId +
                ", filename='" + fileInfo.filename +
                ", transferStatus=" + transferStatus +
                ", currentFileTransferSize=" + currentFileTransferSize +
                ", currentFileSize=" + currentFileSize +
                ", errorCode=" + errorCode +
                ", currentFileStartTime=" + currentFileStartTime +
                ", currentFileElapsedTime=" + currentFileElapsedTime +
                ", currentFileSpeed=" + currentFileSpeed +
                '}';
    }
}
