package com.tencent.igame.priority.sdk;

final class JniSetDebuggableTask implements Runnable {
    final boolean b;

    JniSetDebuggableTask(boolean b) {
        this.b = b;
    }

    @Override
    public void run() {
        if (PrivilegeSDKJNIBridge.priority != null) {
            PrivilegeSDKJNIBridge.priority.setDebuggable(b);
            // The progress listener is installed only when enabling. Disabling leaves an earlier
            // listener in place.
            if (b){
                PrivilegeSDKJNIBridge.priority.setProgressListener(new JniProgressListener(this));
            }
        }else{
            PrivilegeSDKJNIBridge.logInfo("Privilege SDK Not Init");
        }
    }
}
