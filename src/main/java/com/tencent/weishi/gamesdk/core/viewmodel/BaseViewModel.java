package com.tencent.weishi.gamesdk.core.viewmodel;

import com.tencent.weishi.gamesdk.core.LoadDataListener;
import com.tencent.weishi.gamesdk.core.net.response.BaseDataModel;

/**
 * Hands a model's LoadListener events on to the SDK's LoadDataListener.
 */
class BaseViewModel implements LoadListener {

    private final LoadDataListener listener;

    BaseViewModel(LoadDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadStart(String... args) {
        if (listener != null) {
            listener.loadStart();
        }
    }

    @Override
    public void loadSuccess(BaseDataModel data, String... args) {
        if (listener != null) {
            listener.loadComplete(data, args);
        }
    }

    @Override
    public void loadFailed(String... args) {
        if (listener != null) {
            listener.loadFailed(args);
        }
    }
}
