/*
 * Names the events of the link's lifecycle, from discovery and connection through file transfer,
 * verification and game-content exchange. The constants carry no numeric codes of their own, so
 * their declaration order alone fixes ordinal() and compareTo.
 */
package com.belmeno.mgpa.bilink.state;

public enum BiLinkEvent {
    INIT,
    PREPARE_CONNECT_MODULE,
    START_DISCOVERY,
    PEERS_AVAILABLE,
    STOP_DISCOVERY,

    RCE_SELF_DEVICE_INFO,

    START_CONNECT,
    CONNECT_SUCCESS,
    CONNECT_FAIL,
    DISCONNECT,

    RECONNECT_DEVICE,
    RECONNECT_SOCKET,

    RECEIVE_CONFIG,
    TRANSFER_CONTENT,
    START_TRANSFER,
    START_TRANSFER_JOB,
    TRANSFER_ERROR,
    TRANSFER_CANCEL,
    END_TRANSFER,

    START_VERIFY,
    VERIFY_ERROR,
    END_VERIFY,
    TRANSFER_FILE_COMPLETE,

    FINAL_END,

    IDLE,

    GAME_CONTENT,
    GAME_CONTENT_ACK,
    GAME_CONTENT_TIMEOUT,
    GAME_CONTENT_TRANSFER_ERR,

}
