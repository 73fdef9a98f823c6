package com.tencent.weishi.gamesdk.core.net.response.hero;

import com.tencent.weishi.gamesdk.core.net.response.BaseDataModel;

public class HeroMaterialDataModel extends BaseDataModel {
    public int ret;

    public String msg;

    public HeroMaterialData data;
}
