/*
 * Plain holder for the inputs that WKNetworkTools passes to the native getUrl.
 */
package com.tencent.tmgp.wksdk.core.network;

public class URLParams {
    public String fn;
    public String url;
    public String pdrAppId;
    public String saasId;
    public String secret;
    public String postBody;
}
