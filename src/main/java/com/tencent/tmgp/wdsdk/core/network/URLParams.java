/*
 * Plain holder with public fields for one request's URL, account values and post body.
 */
package com.tencent.tmgp.wdsdk.core.network;

// 请求URL及其参数
public class URLParams {
    public String url;
    public String saasId;
    public String secret;
    public String pdrAppId;
    // API名
    public String fn;

    public String postBody;
}
