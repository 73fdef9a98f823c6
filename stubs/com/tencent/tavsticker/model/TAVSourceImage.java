/* Stand-in for a frame handed to the PAG sticker renderer (the maker's renderer is not rebuilt). */
package com.tencent.tavsticker.model;

import com.tencent.tav.coremedia.TextureInfo;

public class TAVSourceImage {
    private final TextureInfo textureInfo;

    public TAVSourceImage(TextureInfo textureInfo, boolean flipped, int layerIndex) {
        this.textureInfo = textureInfo;
    }

    public TextureInfo getTextureInfo() {
        return textureInfo;
    }
}
