/*
 * Stand-in for the Douyin open SDK's profile-card answer (com.bytedance.sdk.open.aweme.openprofile.api.ProfileCallback).
 */
package com.bytedance.sdk.open.aweme.openprofile.api;

public interface ProfileCallback<T> {
    void onSuccess(T result);

    void onFail(int errorCode, String errorMessage);
}
