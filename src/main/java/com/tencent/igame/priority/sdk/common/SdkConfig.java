package com.tencent.igame.priority.sdk.common;

/**
 * Marker for what the game side hands a handler through SdkBase.setConfig.
 */
public interface SdkConfig {
}
