package com.tencent.estv.http;

public class HttpFileResponse {
    public byte[] file;
    public boolean result;
    public int code;
    public String msg;
}
