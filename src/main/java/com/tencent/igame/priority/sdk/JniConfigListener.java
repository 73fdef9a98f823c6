/*
 * Receives the result of a config request started by JniRequestConfigTask and passes all five
 * values, unchanged, to the native onGetConfigInfo callback.
 */
package com.tencent.igame.priority.sdk;

class JniConfigListener implements IGameConfigListener{

    JniConfigListener(JniRequestConfigTask task) {
        this.task = task;
    }

    @Override
    public void onGetConfigInfo(int errCode, String errMsg, boolean isShow, boolean isShowRedDot, String extra){
        PrivilegeSDKJNIBridge.onGetConfigInfo(errCode, errMsg, isShow, isShowRedDot, extra);
    }

    final JniRequestConfigTask task;
}
