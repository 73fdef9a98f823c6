/* Stand-in for a replaceable image layer of a PAG sticker (the maker's PAG renderer is not rebuilt). */
package com.tencent.tavsticker.model;

import android.graphics.Bitmap;

public class TAVStickerImageItem {
    private final String layerName;
    private Bitmap bitmap;

    public TAVStickerImageItem(String layerName) {
        this.layerName = layerName;
    }

    public String getLayerName() {
        return layerName;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
