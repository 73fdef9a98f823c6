/*
 * Stand-in for the maker's Midas payment SDK (com.tencent.midas.api): the payer's callback.
 */
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
    void MidasPayNeedLogin();

    void MidasPayCallBack(APMidasResponse response);
}
