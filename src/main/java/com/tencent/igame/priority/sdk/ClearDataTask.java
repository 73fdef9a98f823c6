/*
 * Runs on the main thread and tells the shared PrivilegeSDKBridge instance to clear its local
 * data; if init has not yet run, it only logs a message.
 */
package com.tencent.igame.priority.sdk;

final class ClearDataTask implements Runnable {

    ClearDataTask() {
    }

    @Override
    public void run() {
        if (PrivilegeSDKBridge.priority != null) {
            PrivilegeSDKBridge.priority.clearData();
        } else{
            PrivilegeSDKBridge.logInfo("Privilege SDK Not Init");
        }

    }
}
