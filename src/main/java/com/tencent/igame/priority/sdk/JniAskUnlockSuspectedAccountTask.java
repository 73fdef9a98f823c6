/*
 * Runs on the main thread and asks the JNI bridge's instance to unlock a suspected account. If the
 * bridge has not been initialised, it logs a message instead.
 */
package com.tencent.igame.priority.sdk;

final class JniAskUnlockSuspectedAccountTask implements Runnable {

    JniAskUnlockSuspectedAccountTask() {
    }

    @Override
    public void run() {
        if (PrivilegeSDKJNIBridge.priority != null) {
            PrivilegeSDKJNIBridge.priority.askUnlockSuspectedAccount();
        } else{
            PrivilegeSDKJNIBridge.logInfo("Privilege SDK Not Init");
        }
    }
}
