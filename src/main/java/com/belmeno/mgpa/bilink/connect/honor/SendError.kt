/*
 * Names file-send failure codes as constants 4001 to 4006, each noting which side or step of a
 * transfer it covers. The 4000 range keeps them apart from the publish and connection codes.
 */
package com.belmeno.mgpa.bilink.connect.honor

object SendError {

    /**
     * 向手机传输时，KIT助手鉴权失败
     */
    const val KIT_ASSISTANT_AUTH_FAIL = 4001

    /**
     * 传输时，手机拒绝接受文件
     */
    const val SEND_FILE_STATUS_RECV_REJECT = 4002

    /**
     * 传输时，手机取消接受文件
     */
    const val SEND_FILE_STATUS_RECV_CANCEL = 4003

    /**
     * 传输时，发送方取消发送文件
     */
    const val SEND_FILE_STATUS_SEND_CANCEL = 4004

    /**
     * 走KIT文件传输流程中，发送文件遇到开始传输接口返回错误
     */
    const val SEND_FILE_STATUS_START_ERROR = 4005

    /**
     * 走kit文件传输流程中，发送文件遇到端版本不一致时候的情况
     */
    const val SEND_FILE_STATUS_PEER_VERSION_ERROR = 4006
}
