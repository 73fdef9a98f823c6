/* Stand-in for TAV's rendered-frame callback (the maker's player is not rebuilt). */
package com.tencent.tav.player;

import com.tencent.tav.coremedia.TextureInfo;

public interface OnGetTavExtraListener {
    void getTextureInfo(TextureInfo textureInfo);
}
