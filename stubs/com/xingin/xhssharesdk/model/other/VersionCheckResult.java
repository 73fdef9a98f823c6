/*
 * Stand-in for the Xiaohongshu share SDK's app check (com.xingin.xhssharesdk.model.other.VersionCheckResult):
 * 0 supported, 1 not installed, 2 too old.
 */
package com.xingin.xhssharesdk.model.other;

public class VersionCheckResult {
    public static final int SUPPORTED = 0;
    public static final int NOT_INSTALLED = 1;
    public static final int VERSION_TOO_LOW = 2;

    public final int checkResultCode;

    public VersionCheckResult(int checkResultCode) {
        this.checkResultCode = checkResultCode;
    }
}
