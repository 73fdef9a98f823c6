/*
 * Pairs each discovery and download event with a display name and an integer code; discovery codes
 * run 1001 to 1004 and download codes 1101 to 1105, so the hundreds digit tells the two groups
 * apart.
 */
package com.belmeno.mgpa.turborx.proxy

enum class TurboAction(val actionName: String, val actionCode: Int) {
    // DISCOVER
    OnDiscoverStart("OnDiscoverStart", 1001),
    OnDeviceFound("OnDeviceFound", 1002),
    OnDeviceLost("OnDeviceLost", 1003),
    OnDiscoverStop("OnDiscoverStop", 1004),

    // DOWNLOAD
    OnDownloadStart("OnDownloadStart", 1101),
    OnDownloadProgressInfo("OnDownloadProgressInfo", 1102),
    OnDownloadPause("OnDownloadPause", 1103),
    OnDownloadError("OnDownloadError", 1104),
    OnDownloadComplete("OnDownloadComplete", 1105),
}
