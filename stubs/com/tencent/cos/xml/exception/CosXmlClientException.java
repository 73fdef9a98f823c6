/*
 * Stand-in for the maker's COS object storage SDK (com.tencent.cos.xml): a request that failed on this side
 * (file, network).
 */
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public final int errorCode;

    public CosXmlClientException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
