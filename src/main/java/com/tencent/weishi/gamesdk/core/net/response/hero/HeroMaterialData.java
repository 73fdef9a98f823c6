package com.tencent.weishi.gamesdk.core.net.response.hero;

import java.util.Map;

/** The material found for each requested skin id. */
public class HeroMaterialData {
    public Map<String, HeroMaterialMapData> materials;

    public static class HeroMaterialMapData {
        public String materialUrl;

        public String getMaterialUrl() {
            return materialUrl;
        }
    }
}
