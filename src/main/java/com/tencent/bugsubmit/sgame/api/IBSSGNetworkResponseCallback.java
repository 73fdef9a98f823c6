package com.tencent.bugsubmit.sgame.api;

import org.json.JSONObject;

/**
 * Receives a request outcome: the parsed JSON on success, or an error string on failure.
 */
public interface IBSSGNetworkResponseCallback {
    /**
     * 请求成功回调
     *
     * @param jsonObject 请求结果
     */
    void onSuccess(JSONObject jsonObject);

    /**
     * 请求失败回调
     *
     * @param error 错误信息
     */
    void onFailed(String error);
}
