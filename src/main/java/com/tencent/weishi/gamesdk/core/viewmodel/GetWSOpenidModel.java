package com.tencent.weishi.gamesdk.core.viewmodel;

import com.tencent.weishi.gamesdk.core.LoadDataListener;
import com.tencent.weishi.gamesdk.core.model.GetWSOpenidModelImpl;

/**
 * 微视 openid：结果以 ("openid") 回调
 */
public class GetWSOpenidModel extends BaseViewModel {

    public GetWSOpenidModel(LoadDataListener listener) {
        super(listener);
    }

    public void fetchOpenId(String authType, String account, String qqOpenId, String wxOpenId, String unionId,
            String wzAppid) {
        new GetWSOpenidModelImpl().load(this, authType, account, qqOpenId, wxOpenId, unionId, wzAppid);
    }
}
