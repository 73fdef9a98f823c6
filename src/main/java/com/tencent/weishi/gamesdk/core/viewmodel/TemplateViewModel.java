package com.tencent.weishi.gamesdk.core.viewmodel;

import com.tencent.weishi.gamesdk.core.LoadDataListener;
import com.tencent.weishi.gamesdk.core.model.TemplateModelImpl;

/**
 * 素材模版列表：结果以 ("template", storyId) 回调，失败时附带错误信息
 */
public class TemplateViewModel extends BaseViewModel {

    public TemplateViewModel(LoadDataListener listener) {
        super(listener);
    }

    public void getTemplateData(String storyId) {
        new TemplateModelImpl().load(this, storyId);
    }
}
