package com.tencent.gamehelper.open;

/**
 * Result of openCamp and sendMessage; a share's final result comes later through CampAgentActivity.
 */
public interface CampCallback {

    void onSuccess();

    void onFail(int code, String message);
}
