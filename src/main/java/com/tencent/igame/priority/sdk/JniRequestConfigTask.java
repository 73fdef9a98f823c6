package com.tencent.igame.priority.sdk;

final class JniRequestConfigTask implements Runnable {

    /**
     * The arguments arrive from requestConfig in the order group, section, key, defaultValue. They
     * are passed on in that same order, whatever the field names say.
     */
    JniRequestConfigTask(String showEnable, String showFlag, String showOnLock, String extParams, int requestFlag) {
        this.showEnable = showEnable;
        this.showFlag = showFlag;
        this.showOnLock = showOnLock;
        this.extParams = extParams;
        this.requestFlag = requestFlag;
    }

    @Override
    public void run() {
        if (PrivilegeSDKJNIBridge.priority != null) {
            // Each request gets its own listener. requestFlag travels with the request so that
            // results can be told apart.
            PrivilegeSDKJNIBridge.priority.requestConfig(showEnable, showFlag, showOnLock, extParams, requestFlag, new JniConfigListener(this));
        } else{
            PrivilegeSDKJNIBridge.logInfo("Privilege SDK Not Init");
        }
    }

    final String showEnable;
    final String showFlag;
    final String showOnLock;
    final String extParams;
    final int requestFlag;
}
