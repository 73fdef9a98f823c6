/*
 * Single hook through which a download Runnable is handed off to be run.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

import com.elriren.apollo.dolphin4tgpa.downloader.NotProguard;

@NotProguard
public interface IDownloadExecutor {
    public void execute(Runnable task);
}
