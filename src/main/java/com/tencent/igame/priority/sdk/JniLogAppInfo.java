/*
 * Deferred task that, when run, passes app info text to the JNI bridge's priority instance, or
 * logs that it is not initialised.
 */
package com.tencent.igame.priority.sdk;

final class JniLogAppInfo implements Runnable {

  final String appInfo;

  JniLogAppInfo(String appInfo) {
    this.appInfo = appInfo;
  }

  @Override
  public void run() {
    if (PrivilegeSDKJNIBridge.priority != null) {
      PrivilegeSDKJNIBridge.priority.logAppInfo(this.appInfo);
    } else {
      PrivilegeSDKJNIBridge.logInfo("Privilege SDK Not Init");
    }
  }
}
