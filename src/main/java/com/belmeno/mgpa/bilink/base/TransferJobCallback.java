package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.transfer.status.FileTransferJobStatus;

import java.util.ArrayList;

/**
 * 传输任务管理器，可进行取消，状态查询操作
 */
public interface TransferJobCallback {

    /**
     * 执行传输
     */
    void startAll();

    /**
     * 取消并移除传输任务jobID
     */
    void cancelJob(String transferJobId);

    /**
     * 是否有正在执行的传输Job
     */
    boolean isRunning();

    /**
     * 获取jobId列表
     */
    ArrayList getJobIds();

    /**
     * 获取指定的job状态
     */
    FileTransferJobStatus getJobStatus(String transferJobId);

    /**
     * 清除所有传输中的文件和执行缓存
     */
    void clearJobs();

    /**
     * 连接命令通道服务端
     */
    void startCmdClient(String serverAddress);
}
