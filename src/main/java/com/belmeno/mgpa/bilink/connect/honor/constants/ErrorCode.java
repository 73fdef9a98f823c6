/*
 * Defines the integer error codes this SDK reports: small negative values for disconnect,
 * argument, permission, version, Kit service and service failures, 4001 to 4006 for authentication
 * and send-file outcomes, and a base for moving Dfile codes into the SDK's own range.
 */
package com.belmeno.mgpa.bilink.connect.honor.constants;

public class ErrorCode {
    public static final int P2P_DISCONNECT_CODE = -1;
    // 权限不足
    public static final int ERROR_CODE_PERMISSION_DENIED = -3;
    // 系统版本不支持
    public static final int ERROR_CODE_SYSTEM_VERSION_NOT_SUPPORT = -4;

    // Kit服务不支持
    public static final int ERROR_CODE_KIT_SERVICE_NOT_SUPPORT = -5;

    // 服务发生异常
    public static final int ERROR_CODE_SERVICE_EXCEPTION = -10;

    // Dfile错误码转换时的基数
    public static final int TRANS_ERR_BASE = 3000;
    // 鉴权失败
    public static final int KIT_ASSISTANT_AUTH_FAIL = 4001;

    // 接收端拒绝接收
    public static final int SEND_FILE_STATUS_RECV_REJECT = 4002;

    // 接收端取消接收
    public static final int SEND_FILE_STATUS_RECV_CANCEL = 4003;

    // 发送端取消发送
    public static final int SEND_FILE_STATUS_SEND_CANCEL = 4004;

    // 发送端启动发送发生错误
    public static final int SEND_FILE_STATUS_START_ERROR = 4005;

    // 传输对端版本号错误
    public static final int SEND_FILE_STATUS_PEER_VERSION_ERROR = 4006;

    // 参数非法
    public static final int ERROR_CODE_ILLEGAL_ARG = -2;
    
    /**
     * 将Dfile的错误码转换到本sdk使用的错误码
     * @param dfileErrCode Dfile返回的错误码
     * @return 本sdk使用的错误码
     */
    public static int transferDfileErrorCode(int dfileErrCode){
        // The result is the base plus the Dfile code, with no range check: a Dfile code of 5
        // becomes 3005, and -2 becomes 2998.
        return TRANS_ERR_BASE + dfileErrCode;
    }

}
