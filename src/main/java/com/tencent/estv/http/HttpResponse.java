package com.tencent.estv.http;

public class HttpResponse {
    public String response;
    public int code;
    public String msg;
}
