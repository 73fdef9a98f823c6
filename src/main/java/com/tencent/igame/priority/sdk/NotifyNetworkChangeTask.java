/*
 * Runs on the main thread and tells the shared PrivilegeSDKBridge instance that the network
 * changed. Before init, it only logs a message.
 */
package com.tencent.igame.priority.sdk;

final class NotifyNetworkChangeTask implements Runnable {

    NotifyNetworkChangeTask() {
    }

    @Override
    public void run() {
        if (PrivilegeSDKBridge.priority != null) {
            PrivilegeSDKBridge.priority.notifyNetworkChange();
        }else{
            PrivilegeSDKBridge.logInfo("Privilege SDK Not Init");
        }
    }
}
