package com.belmeno.mgpa.bilink.exception;

/**
 * 设备断开连接了的异常
 */
public class DeviceDisconnectedException extends ConnectionException {
}
