/*
 * Stand-in for the Xiaohongshu share SDK's images of a note (com.xingin.xhssharesdk.model.sharedata.XhsImageInfo).
 */
package com.xingin.xhssharesdk.model.sharedata;

import java.util.List;

public class XhsImageInfo {
    public final List<XhsImageResourceBean> images;

    public XhsImageInfo(List<XhsImageResourceBean> images) {
        this.images = images;
    }
}
