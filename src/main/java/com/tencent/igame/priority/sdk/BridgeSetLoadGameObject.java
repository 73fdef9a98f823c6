/*
 * Deferred task that, when run, passes a key and value pair to the shared bridge instance's
 * setLoadGameObject, or logs that the SDK is not initialised.
 */
package com.tencent.igame.priority.sdk;

final class BridgeSetLoadGameObject implements Runnable {

  final String loadKey;
  final String loadValue;

  BridgeSetLoadGameObject(String loadKey, String loadValue) {
    this.loadKey = loadKey;
    this.loadValue = loadValue;
  }

  @Override
  public void run() {
    // The null check happens at run time, so nothing is stored when the instance is missing.
    if (PrivilegeSDKBridge.priority != null) {
      PrivilegeSDKBridge.priority.setLoadGameObject(this.loadKey, this.loadValue);
    } else {
      PrivilegeSDKBridge.logInfo("Privilege SDK Not Init");
    }
  }
}
