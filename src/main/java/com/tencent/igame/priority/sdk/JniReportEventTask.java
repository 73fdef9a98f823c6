/*
 * Runs on the main thread and gives an event name and note to the JNI bridge's instance. If no
 * instance exists yet, it logs that the SDK is not initialised.
 */
package com.tencent.igame.priority.sdk;

final class JniReportEventTask implements Runnable {

    final String event;
    final String note;

    JniReportEventTask(String event, String note) {
        this.event = event;
        this.note = note;
    }

    @Override
    public void run() {
        if (PrivilegeSDKJNIBridge.priority != null) {
            PrivilegeSDKJNIBridge.priority.reportEvent(event, note);
        } else{
            PrivilegeSDKJNIBridge.logInfo("Privilege SDK Not Init");
        }
    }
}
