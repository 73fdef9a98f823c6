/*
 * Deferred task that, when run, sets the test-server switch on the JNI bridge's priority instance,
 * or logs that the instance is missing.
 */
package com.tencent.igame.priority.sdk;

final class JniUseTestServer implements Runnable {

  final boolean useTestServer;

  JniUseTestServer(boolean useTestServer) {
    this.useTestServer = useTestServer;
  }

  @Override
  public void run() {
    if (PrivilegeSDKJNIBridge.priority != null) {
      PrivilegeSDKJNIBridge.priority.useTestServer(this.useTestServer);
    } else {
      PrivilegeSDKJNIBridge.logInfo("Privilege SDK Not Init");
    }
  }
}
