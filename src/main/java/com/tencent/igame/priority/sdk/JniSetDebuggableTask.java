/*
 * Runs on the main thread and switches debug mode on the JNI bridge's instance. If no instance
 * exists, it logs a message instead.
 */
package com.tencent.igame.priority.sdk;

final class JniSetDebuggableTask implements Runnable {
    final boolean debuggable;

    JniSetDebuggableTask(boolean debuggable) {
        this.debuggable = debuggable;
    }

    @Override
    public void run() {
        if (PrivilegeSDKJNIBridge.priority != null) {
            PrivilegeSDKJNIBridge.priority.setDebuggable(debuggable);
            // A progress listener is attached only when debug is turned on. Turning debug off
            // through this task does not remove a listener attached earlier.
            if (debuggable){
                PrivilegeSDKJNIBridge.priority.setProgressListener(new JniProgressListener(this));
            }
        }else{
            PrivilegeSDKJNIBridge.logInfo("Privilege SDK Not Init");
        }
    }
}
