package com.tencent.weishi.gamesdk.service;

import com.tencent.weishi.gamesdk.core.net.response.hero.HeroMaterialData;

/** The hero material of one skin. */
public class HeroMaterialMapDataProxy {
    private final HeroMaterialData.HeroMaterialMapData heroMaterialMapData;

    public HeroMaterialMapDataProxy(HeroMaterialData.HeroMaterialMapData heroMaterialMapData) {
        this.heroMaterialMapData = heroMaterialMapData;
    }

    public HeroMaterialData.HeroMaterialMapData getHeroMaterialMapData() {
        return heroMaterialMapData;
    }
}
