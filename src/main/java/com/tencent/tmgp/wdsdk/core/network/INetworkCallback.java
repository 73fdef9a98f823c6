/*
 * Callback that receives a finished HttpUtils.Response, whose status may be
 * HTTP_STATE_CODE_IO_ERROR.
 */
package com.tencent.tmgp.wdsdk.core.network;

public interface INetworkCallback {
    void onResopnse(HttpUtils.Response response);
}
