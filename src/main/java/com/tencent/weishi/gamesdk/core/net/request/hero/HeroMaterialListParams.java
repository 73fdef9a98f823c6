package com.tencent.weishi.gamesdk.core.net.request.hero;

import java.util.List;

/** Body of the hero-material request: the skin ids looked up. */
public class HeroMaterialListParams {
    public List<String> skinIds;

    public HeroMaterialListParams(List<String> skinIds) {
        this.skinIds = skinIds;
    }
}
