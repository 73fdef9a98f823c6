package com.belmeno.mgpa.bilink.exception;

/**
 * 蓝牙未打开导致的异常
 */
public class BluetoothDisabledException extends ConnectionException {
}
