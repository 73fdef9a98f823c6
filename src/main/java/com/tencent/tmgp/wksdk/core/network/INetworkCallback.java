/*
 * Callback that receives the Response of an HTTP request once it completes.
 */
package com.tencent.tmgp.wksdk.core.network;

public interface INetworkCallback {
	void onResopnse(HttpUtils.Response response);
}
