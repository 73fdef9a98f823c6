/*
 * Lists state events: nine Turbo RX discovery and download events, then two external Wi-Fi
 * signals. Unlike TurboAction, these constants carry no codes, so only declaration order fixes
 * their ordinals.
 */
package com.belmeno.mgpa.turborx.state

enum class EventType {

    // ================================================================
    // Turbo RX 事件
    // ================================================================

    TX_DISCOVERY_START,
    TX_DISCOVERY_STOP,
    TX_DEVICE_FOUND,
    TX_DEVICE_LOST,
    TX_DOWNLOAD_START,
    TX_DOWNLOAD_PAUSE,
    TX_DOWNLOAD_PROGRESS,
    TX_DOWNLOAD_COMPLETED,
    TX_DOWNLOAD_ERROR,

    // ================================================================
    // 外部信号
    // ================================================================

    WIFI_AVAILABLE,
    WIFI_LOST,
}
