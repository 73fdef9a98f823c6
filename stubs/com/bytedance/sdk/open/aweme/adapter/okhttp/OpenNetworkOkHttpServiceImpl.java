/*
 * Stand-in for the Douyin open SDK's OkHttp network adapter
 * (com.bytedance.sdk.open.aweme.adapter.okhttp.OpenNetworkOkHttpServiceImpl). The SDK's own server
 * calls are not rebuilt, so it carries nothing.
 */
package com.bytedance.sdk.open.aweme.adapter.okhttp;

public class OpenNetworkOkHttpServiceImpl {
}
