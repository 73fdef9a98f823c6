/*
 * Serializes the HeroMaterialListParams with createParams and returns the Call from the
 * HttpRequestManager singleton's getHeroMaterialData, which yields a HeroMaterialDataModel. A null
 * parameter produces a null body.
 */
package com.tencent.weishi.gamesdk.core.net.task;

import com.tencent.weishi.gamesdk.core.net.HttpRequestManager;
import com.tencent.weishi.gamesdk.core.net.request.hero.HeroMaterialListParams;
import com.tencent.weishi.gamesdk.core.net.response.hero.HeroMaterialDataModel;

import retrofit2.Call;

public class HeroMaterialTask extends BaseTask<HeroMaterialDataModel, HeroMaterialListParams> {

    @Override
    public Call<HeroMaterialDataModel> post(HeroMaterialListParams params) {
        return HttpRequestManager.getInstance().getHeroMaterialData(createParams(params));
    }
}
