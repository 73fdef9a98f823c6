/*
 * Stand-in for the Douyin open SDK's profile-card API (com.bytedance.sdk.open.aweme.openprofile.api.DouYinProfileApi).
 */
package com.bytedance.sdk.open.aweme.openprofile.api;

public interface DouYinProfileApi {
}
