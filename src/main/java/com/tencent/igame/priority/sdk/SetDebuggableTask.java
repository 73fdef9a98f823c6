package com.tencent.igame.priority.sdk;

final class SetDebuggableTask implements Runnable {
    final boolean b;

    SetDebuggableTask(boolean b) {
        this.b = b;
    }

    @Override
    public void run() {
        // Unlike the JNI version, this does not install a progress listener when enabling.
        if (PrivilegeSDKBridge.priority != null) {
            PrivilegeSDKBridge.priority.setDebuggable(b);
        } else {
            PrivilegeSDKBridge.logInfo("Privilege SDK Not Init");
        }
    }
}
