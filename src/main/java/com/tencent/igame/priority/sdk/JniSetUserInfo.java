/*
 * Deferred task that holds a user's id, name, type, channel and extra text, and when run passes
 * all five, in that order, to the JNI bridge's priority instance.
 */
package com.tencent.igame.priority.sdk;

final class JniSetUserInfo implements Runnable {

  final String userId;
  final String userName;
  final int userType;
  final String userChannel;
  final String userExtra;

  JniSetUserInfo(String userId, String userName, int userType, String userChannel, String userExtra) {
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
    if (PrivilegeSDKJNIBridge.priority != null) {
      PrivilegeSDKJNIBridge.priority.setUserInfo(this.userId, this.userName, this.userType, this.userChannel, this.userExtra);
    } else {
      PrivilegeSDKJNIBridge.logInfo("Privilege SDK Not Init");
    }
  }
}
