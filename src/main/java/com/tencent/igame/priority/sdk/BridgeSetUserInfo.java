/*
 * Deferred task that holds a user's id, name, type, channel and extra text, and when run passes
 * all five, in that order, to the shared bridge instance's setUserInfo.
 */
package com.tencent.igame.priority.sdk;

final class BridgeSetUserInfo implements Runnable {

  final String userId;
  final String userName;
  final int userType;
  final String userChannel;
  final String userExtra;

  BridgeSetUserInfo(String userId, String userName, int userType, String userChannel, String userExtra) {
    this.userId = userId;
    this.userName = userName;
    this.userType = userType;
    this.userChannel = userChannel;
    this.userExtra = userExtra;
  }

  @Override
  public void run() {
    // If the instance is null at run time, the values are dropped and "Privilege SDK Not Init" is
    // logged instead.
    if (PrivilegeSDKBridge.priority != null) {
      PrivilegeSDKBridge.priority.setUserInfo(this.userId, this.userName, this.userType, this.userChannel, this.userExtra);
    } else {
      PrivilegeSDKBridge.logInfo("Privilege SDK Not Init");
    }
  }
}
