/*
 * Callback with separate no-argument outcomes for a granted or a denied permission request.
 */
package com.tencent.bugsubmit.sgame.api;

public interface IBSSGOnPermissionRequestCallback {
    /**
     * 请求权限通过回调
     */
    void onGranted();

    /**
     * 请求权限拒绝回调
     */
    void onDenied();
}
