package com.belmeno.mgpa.bilink;

/**
 * Defines the integer result codes the SDK reports, as implicitly public static final fields.
 * SUCCESS is 0, and the value ranges group codes by area: -1 to -7 for initialisation, -10xxx for
 * general and radio errors, -20xxx for connection, -3xx and -30xxx for transfer server, client and
 * job errors, -40xxx for single files and -50xxx for content transfer. Each constant has a
 * distinct value, so a code maps back to one name.
 */
public interface BiLinkErrorCode {
    //SDK对外错误码
    int SUCCESS = 0;
    /**
     * General SDK errors share the -100xx range, which also holds ERR_BT_DISABLE (-10011) even
     * though it sits under the BLE heading.
     */
    int ERR_UNKNOWN = -10000;
    int ERR_UN_INIT = -10001;

    int ERR_SYSTEM_STATE_DISABLE = -10002;

    int ERR_INTERNAL_EXCEPTION = -10008;
    int ERR_PERMISSION_MISS = -10007;

    int ERR_WIFI_DISABLE = -10010;
    int ERR_SYSTEM_ERROR = -10009;
    /**
     * These cancel-failure codes use -35x, outside the -100xx range of the codes around them.
     */
    int ERR_TRANSFER_CANCEL_FAILED_ALREADY_FINISHED = -351;
    int ERR_TRANSFER_CANCEL_FAILED_TRANSFERING = -352;
    int ERR_UN_SUPPORT_OP = -10004;

    int ERR_WIFI_ADDRESS_EMPTY = -10012;
    int ERR_SOCKET_CMD_SERVER_START_FAIL = -10013;

    int ERR_DISCONNECT_BY_EXIT = -10014;
    int ERR_CONNECT_MODE_NOT_MATCH = -20012;

    /**
     * Small negative codes for initialisation and parameter checks.
     */
    int ERR_INIT_DUPLICATE_IS_NOT_ALLOW = -1;
    int ERR_INIT_INFO_NULL = -2;
    int ERR_INIT_INFO_PARSE_PARAM_ERROR = -3;
    int ERR_INIT_CLOUD_CONFIG_IS_CLOSE = -4;
    int ERR_INVALIDATE_PARAMS = -5;
    int ERR_APP_CONTEXT_EMPTY = -6;
    int ERR_BILINK_IS_EXITING = -7;



    //*****************WIFI/P2P接口************
    int ERR_WIFI_P2P_SYSTEM_INTERNAL_ERROR = -10101;

    /**
     * Wi-Fi P2P failures use the -101xx range.
     */
    int ERR_WIFI_P2P_UNSUPPORTED = -10102;

    int ERR_WIFI_P2P_SYSTEM_BUSY = -10103;

    int ERR_NO_SERVICE_REQUESTS=-10104;

    //*****************BLE接口************
    int ERR_BT_DISABLE = -10011;


    //ble scanner
    int ERR_BLE_SCAN_ALREADY_START = -10201;
    /**
     * BLE scan failures use the -102xx range.
     */
    int ERR_BLE_SCAN_APP_CANNOT_BE_REGISTERED = -10202;
    int ERR_BLE_SCAN_INTERNAL_ERROR = -10203;
    int ERR_BLE_SCAN_UNSUPPORTED = -10204;
    int ERR_BLE_SCAN_OUT_OF_HARDWARE_RESOURCES = -10205;
    int ERR_BLE_SCAN_TOO_FREQUENTLY = -10206;

    //ble advertise
    int ERR_BLE_ADVERTISE_DATA_TOO_LARGER = 10301;

    /**
     * BLE advertise codes are positive 103xx values while the other errors are negative, so a
     * check for code < 0 does not catch them.
     */
    int ERR_BLE_ADVERTISE_UNSUPPORTED = 10302;

    int ERR_BLE_ADVERTISE_NO_INSTANCE_AVAILABLE = 10303;

    int ERR_BLE_ADVERTISE_ALREADY_STARTED = 10304;

    int ERR_BLE_ADVERTISE_INTERNAL_ERROR = 10305;



    //*****************通用接口************
    int ERR_TRANSFER_SERVER_NOT_START = -30000;

    //服务端错误码//
    int ERR_TRANSFER_SERVER_ERROR = -300;


//======服务端异常======
    //服务断开连接
    int ERR_TRANSFER_NO_CLINET_CONNECTED_SERVER_DISCONNECT = -30001;
    /**
     * Server-side disconnect codes start the -300xx block, which also holds the job parse,
     * free-space, destination folder and job cancellation codes.
     */
    int ERR_TRANSFER_NO_CLINET_CONNECTED_SERVER_SHUTDOWN = -30002;
    //未设置host地址
    int ERR_TRANSFER_NO_CLINET_CONNECTED_NO_HOST_SET = -30003;


    //解析发送端数据 文件列表解析失败
    int ERR_TRANSFER_SEND_JOB_DATA_PARSE_FILELIST_FAILED = -30004;
    //解析发送端数据 找不到jobid
    int ERR_TRANSFER_SEND_JOB_DATA_PARSE_JOBID_FAILED = -30005;
        //解析发送端数据 文件列表为空
    int ERR_TRANSFER_SEND_JOB_DATA_PARSE_FILELIST_EMPTY = -30006;
    //已有发送任务在进行中
    int ERR_TRANSFER_SEND_JOB_ALREADY_EXSIT = -30007;

    //服务端收到任务后 获取当前可用空间
    int ERR_TRANSFER_RECEIVER_REMAINING_SPACE_GET_FAILED = -30008;
    int ERR_TRANSFER_RECEIVER_REMAINING_SPACE_NOT_ENOUGH = -30009;

    //收到job后 重命名文件夹失败
    int ERR_TRANSFER_FILE_RENAME_FAILED = -30014;

    //job任务信息解析失败
    int ERR_TRANSFER_JOB_NULL_PARSE_FAILED = -303;
    /**
     * The -30x job-parse codes parallel the -3000x ones (for example -305 and -30005 both name a
     * job id that could not be parsed), but they are separate values and need separate handling.
     */
    int ERR_TRANSFER_JOB_FILE_LIST_NULL_PARSE_FAILED = -304;
    int ERR_TRANSFER_JOB_DATA_PARSE_JOBID_FAILED = -305;
    int ERR_TRANSFER_JOB_DATA_PARSE_FILELIST_EMPTY = -306;
    int ERR_TRANSFER_JOB_ALREADY_EXSIT=-307;

    //======服务端设置异常======
    //没有设置目标文件夹
    int ERR_TRANSFER_FILE_INFO_DEST_DIR_NOT_SET = -30100;
    //目标文件夹无效
    int ERR_TRANSFER_FILE_INFO_DEST_DIR_INVALID = -30101;
    //目标文件夹非法
    int ERR_TRANSFER_FILE_INFO_DEST_DIR_ILLEGAL = -30102;

    //存在传输失败的文件
    int ERR_TRANSFER_JOB_EXIST_FAIL_FILE=-30099;



    //客户端错误码//
//通信客户端错误
    int ERR_TRANSFER_CLIENT_ERROR = -301;



    //======内容传输客户端错误=====
    //对方版本过低
    int ERR_TRANSFER_CONTENT_OTHER_VERSION_LOW = -50001;

    //内容传输 没连接
    int ERR_TRANSFER_CONTENT_NOT_CONNECT = -50000;
    //对方策略设置为未开启
    int ERR_TRANSFER_CONTENT_OTHER_DISABLE = -50002;
    //自己策略设置为未开启
    int ERR_TRANSFER_CONTENT_SELF_DISABLE = -50003;
    //类型对方不支持
    int ERR_TRANSFER_CONTENT_OTHER_NO_SUPPORT_TYPE = -50004;

    //未获取到对方版本信息
    int ERR_TRANSFER_CONTENT_OTHER_VERSION_INFO_EMPTY = -50008;

    //内容传输异常
    int ERR_TRANSFER_CONTENT_TRANSFER_EXCEPTION = -50005;

    //内容为空
    int ERR_TRANSFER_CONTENT_EMPTY = -50006;

    //内容传输超时
    int ERR_TRANSFER_CONTENT_TRANSFER_TIMEOUT = -50007;

    //超过了内容大小
    int ERR_TRANSFER_CONTENT_SIZE_OVER = -50009;


    //*****************socket分配接口************
    //socket连接超时
    int ERR_TIMEOUT = -20003;

    //找不到要连接的设备
    int ERR_CONNECT_DEVICE_IS_NULL = -20001;
    //绑定设备没有uuid，不是真实设备
    int ERR_CONNECT_DEVICE_IS_FAKE = -20002;

    //socket连接时，创建socket失败，或者socket配对失败
    int ERR_SOCKET_CONNECT_FAIL = -20005;

    //丢失socket客户端
    int ERR_SOCKET_LOST_CLIENT = -20004;
    //*****************接收页logic接口************
    //用户主动取消
    int ERR_DISCONNECT_BY_USER_CANCEL = -20000;

    //发送端断开
    int ERR_DISCONNECT_BY_SENDER = -20008;

    //接收端断开
    int ERR_DISCONNECT_BY_RECEIVER = -20009;

    //没有wifi、p2p或ble信号
    int ERR_CONNECT_NOT_WIFI_P2P_BLE_SIGNAL = -20011;

    /**
     * Connection-phase codes use -200xx, with -201xx set aside for local-network connection
     * failures.
     */
    int ERR_DISCONNECT_BY_SYSTEM_UNKNOWN_REASON = -20010;

    int ERR_DISCONNECT_SOCKET = -20006;

    //局域网连接
    int ERR_CONNECT_DEVICE_NOT_SUPPORT_LOCAL_NET = -20100;
    int ERR_CONNECT_DEVICE_LOCAL_IP_EMPTY = -20101;
    int ERR_CONNECT_DEVICE_LOCAL_SELF_DATA_EMPTY = -20102;
    int ERR_CONNECT_DEVICE_LOCAL_NET_CONNECT_ERROR = -20103;


    //本机wifi已关闭
    int ERR_DISCONNECT_SELF_WIFI_DISABLE = -20007;

    //传输超时
    int ERR_TRANSFER_TIMEOUT = -20013;


    //传输接口

    //文件传输被取消
    int ERR_TRANSFER_FILE_TRANSFER_CANCELED = -40003;
    /**
     * File-level codes use -400xx; -40007 covers an exception during file checking, separate from
     * the size, MD5 and CRC mismatch codes.
     */
    int ERR_TRANSFER_FILE_CHECK_EXCEPTION = -40007;

    //接收端接收文件时
    int ERR_TRANSFER_FILE_SIZE_NOT_MATCH = -40004;
    int ERR_TRANSFER_FILE_MD5_IS_NULL = -40005;
    int ERR_TRANSFER_FILE_MD5_NOT_MATCH = -40006;

    int ERR_TRANSFER_FILE_NOT_PERMISSION = -40000;
    int ERR_TRANSFER_FILE_NOT_EXSIT = -40001;
    int ERR_TRANSFER_FILE_TRANSFER_EXCEPTION = -40002;
    //CRC校验
    int ERR_TRANSFER_FILE_CRC_CALC_EXCEPTION = -40009;
    int ERR_TRANSFER_FILE_CRC_NOT_MATCH = -40008;
    int ERR_TRANSFER_FILE_SIGN_EXCEPTION = -40010;


    //发送端取消任务
    int ERR_TRANSFER_JOB_CANCEL_BY_SENDER = -30012;
    //接收端取消任务
    int ERR_TRANSFER_JOB_CANCEL_BY_RECEIVER = -30013;


}
