/*
 * Stand-in for the Xiaohongshu share SDK's video (com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean):
 * a local URI or a web address.
 */
package com.xingin.xhssharesdk.model.sharedata;

import android.net.Uri;

public class XhsVideoResourceBean {
    public final Uri uri;
    public final String url;

    public XhsVideoResourceBean(Uri uri) {
        this(uri, null);
    }

    private XhsVideoResourceBean(Uri uri, String url) {
        this.uri = uri;
        this.url = url;
    }

    public static XhsVideoResourceBean fromUrl(String url) {
        return new XhsVideoResourceBean(null, url);
    }
}
