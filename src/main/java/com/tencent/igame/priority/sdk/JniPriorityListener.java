package com.tencent.igame.priority.sdk;

/**
 * Forwards success and failure to the native callbacks in PrivilegeSDKJNIBridge. It holds the
 * request task that created it.
 */
class JniPriorityListener implements IGamePriorityListener{

    JniPriorityListener(JniAskPriorityTask task) {
        this.jniTask = task;
    }

    @Override
    public void onGetToken(String outToken, String outOpenId, int expiresIn, String outPayToken) {
        PrivilegeSDKJNIBridge.onGetToken(outToken, outOpenId, expiresIn, outPayToken);
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        PrivilegeSDKJNIBridge.onFailed(errCode, errMsg);
    }

    final JniAskPriorityTask jniTask;
}
