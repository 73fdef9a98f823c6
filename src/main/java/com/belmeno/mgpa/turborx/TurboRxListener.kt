/*
 * Callback contract for discovery starting and stopping, devices being found or lost, and a
 * download's start, progress, completion, error and pause.
 */
package com.belmeno.mgpa.turborx

interface TurboRxListener {
    fun onDiscoverStart()
    fun onDiscoverStop()
    fun onDeviceFound(device: TurboDevice)
    fun onDeviceLost(device: TurboDevice)

    fun onDownloadStart(downloadInfo: TurboRxDownloadInfo)
    fun onDownloadProgressInfo(downloadInfo: TurboRxDownloadInfo)
    fun onDownloadComplete(downloadInfo: TurboRxDownloadInfo)
    fun onDownloadError(downloadInfo: TurboRxDownloadInfo)
    fun onDownloadPause(downloadInfo: TurboRxDownloadInfo)
}
