/*
 * Runs on the main thread and passes the app information string to the shared PrivilegeSDKBridge
 * instance. If that instance is null, it only logs a message.
 */
package com.tencent.igame.priority.sdk;

final class LogAppInfoTask implements Runnable {
    final String appInfo;

    LogAppInfoTask(String appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    public void run() {
        if (PrivilegeSDKBridge.priority != null) {
            PrivilegeSDKBridge.priority.logAppInfo(appInfo);
        } else{
            PrivilegeSDKBridge.logInfo("Privilege SDK Not Init");
        }

    }
}
