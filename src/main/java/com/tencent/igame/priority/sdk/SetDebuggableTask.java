/*
 * Runs on the main thread and sets debug mode on the shared PrivilegeSDKBridge instance. Unlike
 * the JNI task, it attaches no progress listener.
 */
package com.tencent.igame.priority.sdk;

final class SetDebuggableTask implements Runnable {
    final boolean debuggable;

    SetDebuggableTask(boolean debuggable) {
        this.debuggable = debuggable;
    }

    @Override
    public void run() {
        if (PrivilegeSDKBridge.priority != null) {
            PrivilegeSDKBridge.priority.setDebuggable(debuggable);
        } else {
            PrivilegeSDKBridge.logInfo("Privilege SDK Not Init");
        }
    }
}
