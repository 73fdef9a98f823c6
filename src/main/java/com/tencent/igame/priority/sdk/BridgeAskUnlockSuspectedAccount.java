/*
 * Deferred task that, when run, asks the shared bridge instance to unlock a suspected account, or
 * logs that the SDK is not initialised.
 */
package com.tencent.igame.priority.sdk;

final class BridgeAskUnlockSuspectedAccount implements Runnable {

  BridgeAskUnlockSuspectedAccount() {
  }

  @Override
  public void run() {
    if (PrivilegeSDKBridge.priority != null) {
      PrivilegeSDKBridge.priority.askUnlockSuspectedAccount();
    } else {
      PrivilegeSDKBridge.logInfo("Privilege SDK Not Init");
    }
  }
}
