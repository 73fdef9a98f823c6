/*
 * Stand-in for the maker's COS object storage SDK (com.tencent.cos.xml): a request that the service refused, with
 * the HTTP status and COS's error code.
 */
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public final int statusCode;
    public final String errorCode;

    public CosXmlServiceException(int statusCode, String errorCode, String message) {
        super(errorCode + ": " + message);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
    }
}
