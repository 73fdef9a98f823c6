/*
 * Deferred task that, when run, tells the JNI bridge's priority instance the network changed, or
 * logs that it is missing.
 */
package com.tencent.igame.priority.sdk;

final class JniNotifyNetworkChange implements Runnable {

  JniNotifyNetworkChange() {
  }

  @Override
  public void run() {
    if (PrivilegeSDKJNIBridge.priority != null) {
      PrivilegeSDKJNIBridge.priority.notifyNetworkChange();
    } else {
      PrivilegeSDKJNIBridge.logInfo("Privilege SDK Not Init");
    }
  }
}
