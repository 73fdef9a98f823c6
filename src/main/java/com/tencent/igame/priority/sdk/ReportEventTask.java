/*
 * Runs on the main thread and gives an event name and note to the shared PrivilegeSDKBridge
 * instance. If init has not yet run, it only logs a message.
 */
package com.tencent.igame.priority.sdk;

final class ReportEventTask implements Runnable {

    final String event;
    final String note;

    ReportEventTask(String event, String note) {
        this.event = event;
        this.note = note;
    }

    @Override
    public void run() {
        if (PrivilegeSDKBridge.priority != null) {
            PrivilegeSDKBridge.priority.reportEvent(event, note);
        }else{
            PrivilegeSDKBridge.logInfo("Privilege SDK Not Init");
        }
    }
}
