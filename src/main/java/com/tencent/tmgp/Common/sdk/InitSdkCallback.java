/*
 * Callback that initSDK invokes when SDK initialization succeeds or fails.
 */
package com.tencent.tmgp.Common.sdk;

interface InitSdkCallback {
    void initSuccess();
    void initFailed();
}
