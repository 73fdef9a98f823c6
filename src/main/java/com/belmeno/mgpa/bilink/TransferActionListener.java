package com.belmeno.mgpa.bilink;

/**
 * bilink文件传输回调事件接口
 */
public interface TransferActionListener {

    /**
     * 文件传输开始
     *
     * @param transferInfo BKTransferInfo
     */
    void onTransferStart(BKTransferInfo transferInfo);

    /**
     * 文件夹内具体某个文件传送完成
     *
     * @param info      BiLinkTransferFileInfo
     * @param resultMsg 结果
     */
    void onTransferFileComplete(
            BiLinkTransferFileInfo info, int resultMsg);

    /**
     * 文件传输完成，即所有当前文件传输完毕
     *
     * @param info BKTransferInfo
     */
    void onTransferComplete(BKTransferInfo info);

    /**
     * 文件传输进度回调
     *
     * @param info BKTransferInfo
     */
    void onTransferProgressInfo(BKTransferInfo info);

    /**
     * 文件传输失败
     *
     * @param transferInfo BKTransferInfo
     */
    void onTransferError(BKTransferInfo transferInfo);

}
