/*
 * Stand-in for the Xiaohongshu share SDK's image (com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean):
 * a local URI or a web address.
 */
package com.xingin.xhssharesdk.model.sharedata;

import android.net.Uri;

public class XhsImageResourceBean {
    public final Uri uri;
    public final String url;

    public XhsImageResourceBean(Uri uri) {
        this(uri, null);
    }

    private XhsImageResourceBean(Uri uri, String url) {
        this.uri = uri;
        this.url = url;
    }

    public static XhsImageResourceBean fromUrl(String url) {
        return new XhsImageResourceBean(null, url);
    }
}
