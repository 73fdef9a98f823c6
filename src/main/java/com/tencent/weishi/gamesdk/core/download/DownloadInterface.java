/*
 * Holds only a nested callback contract that reports a download's start, float progress, error
 * with code, and result list.
 */
package com.tencent.weishi.gamesdk.core.download;

import java.util.ArrayList;

public class DownloadInterface {

    public interface DownloadCallback {

        void onStart();

        void onError(String error, int code);

        void onProgress(float value);

        void onSuccess(ArrayList<DownloadInfo> list);
    }
}
