package com.tencent.igame.priority.sdk;

final class UseTestServerTask implements Runnable {
    final boolean b;

    UseTestServerTask(boolean b) {
        this.b = b;
    }

    @Override
    public void run() {
        // The server choice only takes effect after init; earlier calls are dropped.
        if (PrivilegeSDKBridge.priority != null) {
            PrivilegeSDKBridge.priority.useTestServer(b);
        } else{
            PrivilegeSDKBridge.logInfo("Privilege SDK Not Init");
        }
    }
}
