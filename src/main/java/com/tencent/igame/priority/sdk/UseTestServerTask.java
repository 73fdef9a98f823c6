/*
 * Runs on the main thread and switches the shared PrivilegeSDKBridge instance between the test
 * server and the production server. Before init, it only logs a message.
 */
package com.tencent.igame.priority.sdk;

final class UseTestServerTask implements Runnable {
    final boolean useTestServer;

    UseTestServerTask(boolean useTestServer) {
        this.useTestServer = useTestServer;
    }

    @Override
    public void run() {
        if (PrivilegeSDKBridge.priority != null) {
            PrivilegeSDKBridge.priority.useTestServer(useTestServer);
        } else{
            PrivilegeSDKBridge.logInfo("Privilege SDK Not Init");
        }
    }
}
