/*
 * Tracks the progress of one transfer job across all of its files. Per-file outcomes go into maps
 * keyed by integer, and byte totals, timestamps and a throughput figure sit alongside them. The
 * constructor derives the file count and total size once from the job's file list. Other code
 * mutates the public counters, and getCurrentTransferSpeed reads totalTransferSize from them to
 * produce a throttled speed estimate.
 */
package com.belmeno.mgpa.bilink.transfer.status;

import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo;
import com.belmeno.mgpa.bilink.BiLinkTransferJob;
import com.belmeno.mgpa.bilink.base.TransferJobUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class FileTransferJobStatus implements Serializable {

    public BiLinkTransferJob transferJob;

    public int transferStatus;  // 传输状态
    public int fileCount;    // 总文件数量
    public int transferCount; // 已经开始传输的文件数量
    public int retryCount;   // 重试次数

    public int transferSuccessCount;   // 传输成功的文件数量

    public HashMap<Integer, BiLinkTransferFileInfo> recordFailFileList;   // 记录传输失败的文件列表
    public HashMap<Integer, BiLinkTransferFileInfo> successFileList;       // 传输成功的文件列表
    public HashMap<Integer, BiLinkTransferFileInfo> failFileList;          // 传输失败的文件列表
    public HashMap<Integer, SingleFileTransferStatus> transferingFileList;    // 正在传输的文件列表

    public long currentTransferSize;    // 当前累计已经传输的大小
    public long currentSuccessTransferSize;    // 当前已经成功传输的文件大小
    public long currentFailTransferSize;    // 当前失败传输的文件大小
    public long totalTransferSize;    // 累计已经传输的大小
    public long totalFileSize;          // 整个文件列表的总大小

    public long currentTransferSpeed;     // 当前传输速度（字节数/秒）
    public long transferStartTime;     // 开始传输时间戳
    public long transferFreshTime;     // 最近一次刷新进度的时间戳
    public long transferEndTime;       // 传输结束时间戳
    public long transferElapsedTime;   // 传输所用时间

    /**
     * Holds a System.nanoTime value, which only has meaning as a difference from another nanoTime
     * reading.
     */
    public long lastDriveServiceTime;   // 最近一次计算速度的时间（纳秒）
    public long lastDriveTransferSize;  // 最近一次计算速度时的累计传输大小

    public boolean receiveAck;      // 标识是否已经收到任务回复消息

    /**
     * The job and its transferFileList must be non-null, because both are dereferenced below.
     */
    public FileTransferJobStatus(BiLinkTransferJob transferJob) {

        this.recordFailFileList = new HashMap<>();
        this.successFileList = new HashMap<>();
        this.failFileList = new HashMap<>();
        // A LinkedHashMap, unlike the other three maps, iterates in-progress files in the order
        // they were added.
        this.transferingFileList = new LinkedHashMap<>();
        this.transferJob = transferJob;

        this.transferStatus = 0;
        // Fixed at construction, so files added to the job later are not counted.
        this.fileCount = transferJob.transferFileList.size();
        this.transferCount = 0;
        this.retryCount = 0;

        this.transferSuccessCount = 0;

        this.currentTransferSize = 0;
        this.currentSuccessTransferSize = 0;
        this.currentFailTransferSize = 0;
        this.totalTransferSize = 0;
        // Computed once here; later changes to the file list do not update it.
        this.totalFileSize = TransferJobUtil.totalSize(transferJob.transferFileList);   // 计算整个任务总大小

        this.currentTransferSpeed = 0;
        this.transferStartTime = 0;
        this.transferFreshTime = 0;
        this.transferEndTime = 0;
        this.transferElapsedTime = 0;

        this.lastDriveServiceTime = 0;
        this.lastDriveTransferSize = 0;

        this.receiveAck = false;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Recomputes speed at most once per second from the growth of totalTransferSize, returning the
     * cached value between refreshes. The result is never below 1024 bytes per second.
     */
    public long getCurrentTransferSpeed() {

        long now = System.nanoTime();
        long diffDriveTime = now - lastDriveServiceTime;
        long diffDriveTransferSize = this.totalTransferSize - lastDriveTransferSize;
        // A value of 1,000,000,000 ns is one second; shorter gaps keep the previous speed, which
        // damps jitter.
        if (diffDriveTime >= 1000000000){

            // Converts the byte delta to bytes per second; 5,000,000 bytes over 2,000,000,000 ns
            // gives 2,500,000.
            currentTransferSpeed = (long) (diffDriveTransferSize * 1000000000.0 / diffDriveTime);
            // Starts the next measurement window from this reading.
            lastDriveServiceTime = now;
            lastDriveTransferSize = totalTransferSize;
        }

        // Clamps idle, slow or negative readings; 0 bytes per second is returned as 1024.
        if (currentTransferSpeed <= 1024) currentTransferSpeed = 1024;
        return currentTransferSpeed;
    }

    @Override
    public String toString() {
        return "TransferJobStatus{" +
                "jobId=" + transferJob.jobId +
                ", transferStatus=" + transferStatus +
                ", fileCount=" + fileCount +
                ", transferCount=" + transferCount +
                ", transferingFileList=" + transferingFileList.size() +
                ", successFileCount=" + successFileList.size() +
                ", failFileCount=" + failFileList.size() +
                ", currentTransferSize=" + currentTransferSize +
                ", totalTransferSize=" + totalTransferSize +
                ", totalFileSize=" + totalFileSize +
                ", transferStartTime=" + transferStartTime +
                ", transferEndTime=" + transferEndTime +
                ", transferElapsedTime=" + transferElapsedTime +
                ", currentTransferSpeed=" + currentTransferSpeed +
                '}';
    }
}
