/*
 * Stand-in for the maker's Midas payment SDK (com.tencent.midas.api): a payment's result.
 */
package com.tencent.midas.api;

public class APMidasResponse {
    /** 0 paid, 2 cancelled, -1 failed. */
    public int resultCode;
    public String resultMsg;
}
