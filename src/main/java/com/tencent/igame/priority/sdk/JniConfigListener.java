package com.tencent.igame.priority.sdk;

class JniConfigListener implements IGameConfigListener{

    JniConfigListener(JniRequestConfigTask task) {
        this.task = task;
    }

    @Override
    public void onGetConfigInfo(int flag, String enable, boolean lock, boolean status, String extParams){
        PrivilegeSDKJNIBridge.onGetConfigInfo(flag, enable, lock, status, extParams);
    }

    final JniRequestConfigTask task;
}
