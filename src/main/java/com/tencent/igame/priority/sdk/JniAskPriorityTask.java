/*
 * Runs on the main thread. It installs a new JniPriorityListener on the JNI bridge's instance and
 * then requests the privilege, so the result reaches the native callbacks.
 */
package com.tencent.igame.priority.sdk;

final class JniAskPriorityTask implements Runnable {

    final String debugInfo;

    JniAskPriorityTask(String debugInfo) {
        this.debugInfo = debugInfo;
    }

    @Override
    public void run() {
        if (PrivilegeSDKJNIBridge.priority != null) {
            // The listener is set before askPriority so that the request made on the next line
            // already has a receiver for its result.
            PrivilegeSDKJNIBridge.priority.setListener(new JniPriorityListener(this));
            PrivilegeSDKJNIBridge.priority.askPriority(debugInfo);
        } else{
            PrivilegeSDKJNIBridge.logInfo("Privilege SDK Not Init");
        }
    }
}
