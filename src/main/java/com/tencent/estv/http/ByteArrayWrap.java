package com.tencent.estv.http;

/**
 * Carries the bytes that a download reads out of BaseConnection.download.
 */
public class ByteArrayWrap {
    public byte[] data;
}
