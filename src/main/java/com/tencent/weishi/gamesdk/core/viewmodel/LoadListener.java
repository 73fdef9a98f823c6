package com.tencent.weishi.gamesdk.core.viewmodel;

import com.tencent.weishi.gamesdk.core.net.response.BaseDataModel;

/**
 * What a model reports of its request, with the request's key and arguments.
 */
public interface LoadListener {

    void loadStart(String... args);

    void loadSuccess(BaseDataModel data, String... args);

    void loadFailed(String... args);
}
