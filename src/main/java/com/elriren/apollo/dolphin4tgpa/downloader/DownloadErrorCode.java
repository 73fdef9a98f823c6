package com.elriren.apollo.dolphin4tgpa.downloader;

/**
 * 内部错误码列表
 */
@NotProguard
public interface DownloadErrorCode {
    /** 下载文件时，未知错误 */
    int ERR_UNKNOWN = -1;
    /** 文件偏移错误 */
    int ERR_OFFSET_ERR = -100001;
    /** 服务器未返回状态行 */
    int ERR_NO_STATUS_RET = -100002;
    /** 服务器连接成功，但是未返回针对请求内容的响应。 */
    int ERR_NO_RSP = -100003;
    /** 重试次数耗尽。 */
    int ERR_TOO_MANY_RETRY = -100004;
    /**
     * 服务器 不支持HTTP_206+Range
     */
    int ERR_NOT_SUPPORT_RANGE = -100005;

    /** 响应码为ERR的错误，范围为-100100 ~ -100800 */
    /** 连接超时。 */
    int ERR_TIMEOUT = -100100;
    /** 非法的Url请求(该Url不是http或者https) */
    int ERR_UNSUPPORTED_URL = -100200;
    /** 远端主机未知 */
    int ERR_UNKNOWN_HOST = -100300;
    /** 远端服务器拒绝。 */
    int ERR_SERVER_REFUSE = -100400;
    /** 远端连接重置 */
    int ERR_CONNECTION_LOST = -100500;
    /** 资源不可用 */
    int ERR_RESOURCE_UNAVAILABLE=-100800;
    /**
     * This code falls inside the -100100 to -100800 range of connection errors, between
     * ERR_CONNECTION_LOST and ERR_RESOURCE_UNAVAILABLE.
     */
    int ERR_TOO_MANY_REDIRECTED = -100700; /* 重定向次数过多 */

    /** 本地保存文件出现异常。 */
    /** 创建新下载文件错误 */
    int ERR_CREATE_FILE = -300000;
    /** 重命名下载临时文件错误 */
    int ERR_RENAME_FILE = -300001;
    /** 关闭文件读写channel，错误 */
    int ERR_FILE_CHANNEL_CLOSE = -300002;
    /** 下载临时文件找不到。 */
    int ERR_FILE_NOT_FOUND = -110000;
    /** 设置下载位置时，发生异常 */
    int ERR_WRITE_POSITION_ERR = -300003;
    /** 持久化! 以READ ONLY打开。 */
    int ERR_CHANNEL_READ_ONLY = -300004;
    /** 持久化! Channel已关闭 */
    int ERR_CHANNEL_IS_CLOSED = -300005;
    /** 持久化! 写文件，其他异常. */
    int ERR_WRITE_OTHER_ERR = -300006;
    /** 持久化! flush异常 */
    int ERR_WRITE_FLUSH_ERR = -300007;
    /** 持久化! close异常 */
    int ERR_WRITE_CLOSE_ERR = -300008;
    /** 持久化! 打开文件失败 */
    int ERR_OPEN_TEMP_FILE = -300009;
    /** 持久化! 空间不足 */
    int ERR_NO_SPACE = -300010;
    /** 持久化! 找不到存储文件 */
    int ERR_NO_FILE = -300011;
    /** 持久化! 系统只读 */
    int ERR_READ_ONLY_SYS = -300012;
    /** 持久化! 设备繁忙 */
    int ERR_DEVICE_BUSY = -300013;
    /** 持久化! 存取拒绝 */
    int ERR_ACCESS_DENY = -300014;
    /**
     * This code is numbered in the -4000xx block with the runner, protocol, OkHttp and hijack
     * codes. Keep every value distinct across the interface, because DownloadErrorDetail compares
     * and labels errors by the number alone.
     */
    int ERR_NON_RESUME_SKIP = -400005;


    /** SSL异常 */
    int ERR_SSL_EXCEPTION = -120000;

    /** 下载器内部执行异常 */
    int ERR_RUNNER_ERR = -400001;
    /** 协议错误 */
    int ERR_PROTOCOL_ERR = -400002;
    /** OkHttp异常 */
    int ERR_OKHTTP_ERR = -400003;
    /** 劫持*/
    int ERR_HIJACK = -400004;


    /** 下载链接为空 */
    int ERR_URL_IS_EMPTY = -10024;
    /** 下载链接非法 */
    int ERR_URL_IS_ILLEGAL = -10025;
    /** 错误的下载参数 */
    int ERR_ARGUMENT_IS_ILLEGAL = -10026;
    /** 没有网络*/
    int ERR_NO_NETWORK = -10027;



    /** HTTP返回码错误极限 */
    int ERR_HTTP_MAX_ERR_CODE = 1000;
}
