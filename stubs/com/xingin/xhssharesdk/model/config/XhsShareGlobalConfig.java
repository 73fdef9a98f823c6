/*
 * Stand-in for the Xiaohongshu share SDK's settings (com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig).
 */
package com.xingin.xhssharesdk.model.config;

public class XhsShareGlobalConfig {
    public boolean enableLog;
    public boolean clearCacheWhenShareComplete;
    /** The FileProvider through which local files are handed to the app. */
    public String fileProviderAuthority;
    public boolean needRegisterReceiverWithOutsideActivity;

    public XhsShareGlobalConfig setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public XhsShareGlobalConfig setClearCacheWhenShareComplete(boolean clear) {
        this.clearCacheWhenShareComplete = clear;
        return this;
    }

    public XhsShareGlobalConfig setFileProviderAuthority(String authority) {
        this.fileProviderAuthority = authority;
        return this;
    }

    public XhsShareGlobalConfig setNeedRegisterReceiverWithOutsideActivity(boolean need) {
        this.needRegisterReceiverWithOutsideActivity = need;
        return this;
    }
}
