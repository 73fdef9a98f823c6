package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.transfer.status.SingleFileTransferStatus;

/**
 * 文件传输状态监听器
 */
public interface FileTransferListener {

    /**
     * 收到传输job开始时调用
     */
    void onJobStart(ActionBean action);
    /**
     * 每个单独的文件开始时调用
     */
    void onFileStart(int jobStatusCode, ActionBean action);
    /**
     * 每个单独的文件状态变化时调用
     */
    void onFileStatus(int jobStatusCode, SingleFileTransferStatus status);
    /**
     * 每个单独的文件结束时调用
     */
    void onFileEnd(int jobStatusCode, ActionBean action);
    /**
     * 每个单独的文件状态结束时调用
     */
    void onFileStatusEnd(int jobStatusCode, SingleFileTransferStatus status);
    /**
     * 收到传输结束信号时的回调
     */
    void onJobEnd(ActionBean action);
}
