package com.tencent.weishi.gamesdk.core;

import com.tencent.weishi.gamesdk.core.net.response.BaseDataModel;

/**
 * What the SDK hears of a request: params[0] names the request ("template", "openid", "share"),
 * the rest are its arguments, and a failure ends with the error message.
 */
public interface LoadDataListener {

    void loadStart();

    void loadComplete(BaseDataModel data, String... params);

    void loadFailed(String... params);
}
