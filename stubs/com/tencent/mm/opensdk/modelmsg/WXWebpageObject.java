/*
 * Stand-in for the maker's WeChat open SDK (com.tencent.mm.opensdk): a link to share.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
