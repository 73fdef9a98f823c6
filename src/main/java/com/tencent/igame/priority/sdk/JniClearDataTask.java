/*
 * Runs on the main thread and clears the local data of the JNI bridge's instance. If no instance
 * exists yet, it logs a message instead.
 */
package com.tencent.igame.priority.sdk;

final class JniClearDataTask implements Runnable {

    JniClearDataTask() {
    }

    @Override
    public void run() {
        if (PrivilegeSDKJNIBridge.priority != null) {
            PrivilegeSDKJNIBridge.priority.clearData();
        } else {
            PrivilegeSDKJNIBridge.logInfo("Privilege SDK Not Init");
        }

    }
}
