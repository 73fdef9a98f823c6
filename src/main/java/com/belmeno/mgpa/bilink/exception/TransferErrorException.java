/*
 * Checked exception that stores a transfer error code both in a public field and in its message
 * text.
 */
package com.belmeno.mgpa.bilink.exception;

/**
 * 传输错误异常，包含错误码
 */
public class TransferErrorException extends Exception {
    public int errorCode;

    public TransferErrorException(int errorCode) {
        super("Transfer check error! errorCode: " + errorCode);
        this.errorCode = errorCode;
    }
}
