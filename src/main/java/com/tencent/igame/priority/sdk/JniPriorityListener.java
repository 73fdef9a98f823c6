/*
 * Relays privilege results to native code. A token with its expiry and auth URL goes to
 * onGetToken; an error code and message go to onFailed.
 */
package com.tencent.igame.priority.sdk;

class JniPriorityListener implements IGamePriorityListener{

    JniPriorityListener(JniAskPriorityTask task) {
        this.jniTask = task;
    }

    @Override
    public void onGetToken(String deviceId, String token, int expire, String authUrl) {
        PrivilegeSDKJNIBridge.onGetToken(deviceId, token, expire, authUrl);
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        PrivilegeSDKJNIBridge.onFailed(errCode, errMsg);
    }

    final JniAskPriorityTask jniTask;
}
