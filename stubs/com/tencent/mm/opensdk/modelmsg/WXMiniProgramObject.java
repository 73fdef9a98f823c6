/*
 * Stand-in for the maker's WeChat open SDK (com.tencent.mm.opensdk): a mini program to share, with
 * the web page that older WeChat versions open instead.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMiniProgramObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
    public int miniprogramType;
    public String userName;
    public String path;
}
