package com.belmeno.mgpa.bilink.exception;

/**
 * link管理连接时抛出的异常
 */
public class ConnectionException extends Exception {
}
