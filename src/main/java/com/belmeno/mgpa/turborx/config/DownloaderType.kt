/*
 * Downloader implementations, each identified by an integer code in value.
 */
package com.belmeno.mgpa.turborx.config

enum class DownloaderType(val value: Int) {
    TKD_DOWNLOADER(0),
    OK_DOWNLOADER(1),
    PCDN_DOWNLOADER(2),
    GCLOUD_DOWNLOADER(3),
}
