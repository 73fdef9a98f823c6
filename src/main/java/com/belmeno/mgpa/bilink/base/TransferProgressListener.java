package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo;

/**
 * 传输进度回调监听
 */
public interface TransferProgressListener {
    /**
     * 回调開始时触发
     */
    void onStart();

    /**
     * 每写入一段数据时触发
     */
    void onProgress(long size);

    /**
     * 完成每个文件的接收/发送时触发
     */
    void onFileDone(BiLinkTransferFileInfo fileInfo);

    /**
     * 一次传输任务中所有文件处理完成后触发
     */
    void onFinish();

    /**
     * 接收时异常
     */
    void onError(Throwable throwable);
}
