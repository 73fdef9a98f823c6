package com.tencent.igame.priority.sdk;

/**
 * Captures the request fields now and sends the request when run. Before init nothing is sent,
 * only logged.
 */
final class BridgeRequestConfig implements Runnable {

  final String appId;
  final String appSecret;
  final String configName;
  final String configVersion;
  final int configType;

  BridgeRequestConfig(String appId, String appSecret, String configName, String configVersion, int configType) {
    this.appId = appId;
    this.appSecret = appSecret;
    this.configName = configName;
    this.configVersion = configVersion;
    this.configType = configType;
  }

  @Override
  public void run() {
    if (PrivilegeSDKBridge.priority != null) {
      // The sixth argument is always null here.
      PrivilegeSDKBridge.priority.requestConfig(appId, appSecret, configName, configVersion, configType, null);
    } else {
      PrivilegeSDKBridge.logInfo("Privilege SDK Not Init");
    }
  }
}
