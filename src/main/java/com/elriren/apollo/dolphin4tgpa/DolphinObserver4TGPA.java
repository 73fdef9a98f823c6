/*
 * Observer interface for stage progress, errors, completion and new-version offers with sizes.
 */
package com.elriren.apollo.dolphin4tgpa;

public interface DolphinObserver4TGPA {
    void onProgress(int nowStage, long totalSize, long nowSize);
    void onError(long error_code);
    void onSuccess();
    boolean onGetNewVersion(long nowSize, long totalSize, String version);
}
