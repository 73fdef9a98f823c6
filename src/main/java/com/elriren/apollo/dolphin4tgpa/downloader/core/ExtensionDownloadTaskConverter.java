/*
 * Default converter that ignores the download type and returns the given task object unchanged, so
 * the conversion has no effect.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

import com.elriren.apollo.dolphin4tgpa.downloader.DownloadType;
import com.elriren.apollo.dolphin4tgpa.downloader.extension.IExtensionDownloadTaskConverter;

class ExtensionDownloadTaskConverter implements IExtensionDownloadTaskConverter {

    @Override
    public DownloadTask convertDownloadTask(DownloadType type, DownloadTask task) {
        return task;
    }
}
