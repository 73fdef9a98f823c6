package com.belmeno.mgpa.bilink.connect.honor;

/**
 * 传输过程的监听
 */
public interface ITransferListener {
    /**
     * 通知传输任务开始
     * @param transId 传输 Id
     */
    void onStart(int transId);

    /**
     * 文件传输过程中，通知传输的进度
     * @param transId 传输ID
     * @param percent 传输进度
     * @param speed 传输速率
     */
    void onProgress(int transId, long percent, long speed);

    /**
     * 文件传输结果
     * @param transId 传输ID
     * @param result 传输结果，参见 {@link TransferResult}
     */
    void onResult(int transId, TransferResult result);

    /**
     * 传输状态切换
     * @param transId 传输ID
     * @param status 传输状态
     */
    void onStatus(int transId, int status);

    /**
     * Does not extend IInterface, so unlike ITransShareListener it cannot be sent through
     * writeStrongBinder. Each call reports one file path.
     */
    void onSingleFileReceived(int transId, String filePath);
}
