/* Stand-in for a replaceable text layer of a PAG sticker (the maker's PAG renderer is not rebuilt). */
package com.tencent.tavsticker.model;

public class TAVStickerTextItem {
    private final String layerName;
    private String text;

    public TAVStickerTextItem(String layerName) {
        this.layerName = layerName;
    }

    public String getLayerName() {
        return layerName;
    }

    public void setText(String text) {
        this.text = text;
    }
}
