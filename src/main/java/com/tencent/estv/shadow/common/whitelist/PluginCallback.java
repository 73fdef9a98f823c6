package com.tencent.estv.shadow.common.whitelist;

/**
 * The answer to a call the plugin made: a code (0 done) and JSON.
 */
public interface PluginCallback {
    void onCallback(int code, String json);
}
