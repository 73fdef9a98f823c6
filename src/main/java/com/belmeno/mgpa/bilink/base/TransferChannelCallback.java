package com.belmeno.mgpa.bilink.base;

/**
 * 通用文件传输通道回调接口
 */
public interface TransferChannelCallback {

    /**
     * 完成所有文件传输
     */
    void onComplete();

    /**
     * 任何异常/失败时触发
     *
     * @param errorCode 错误码
     * @param errorMsg 异常信息/错误信息
     */
    void onFailure(int errorCode, String errorMsg);
}
