/*
 * Converts Honor ShareDevice objects to BiLinkDevice values and formats them for logs. The file
 * also holds the result codes the connector compares against, where HONOR_CODE_SUCCESS (0) means
 * success.
 */
package com.belmeno.mgpa.bilink.connect.honor

import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.base.BiLinkConfig
import com.belmeno.mgpa.bilink.util.BiLinkLog

fun ShareDevice?.toBiLinkDevice(): BiLinkDevice? {
    if (this == null) {
        return null
    }
    val uuid: String
    val name: String
    // userData layout: uuid|name[|serverInstanceName]
    val deviceInfoList = userData.split("|")
    // With server instance name srv, userData "u1|Tab|srv" gives uuid u1 and name Tab.
    // "u1|Tab|other" is rejected and returns null. "Tab" alone gives an empty uuid and the name
    // Tab.
    if (deviceInfoList.size > 2 && deviceInfoList[2] != BiLinkConfig.getServerInstanceName()) {
        BiLinkLog.debugf(
            "[Honor]|[ShareDevice]",
            "honor device to BiLinkDevice failed! self:" + BiLinkConfig.getServerInstanceName()
                    + " other:" + deviceInfoList[2]
        )
        return null
    }
    if (deviceInfoList.size < 2) {
        uuid = ""
        name = userData
    } else {
        uuid = deviceInfoList[0]
        name = deviceInfoList[1]
    }

    val hostAddress = peerIp
    val biLinkDevice = BiLinkDevice()
    biLinkDevice.name = name
    biLinkDevice.uuid = uuid
    biLinkDevice.hostAddress = hostAddress
    biLinkDevice.type = 2
    biLinkDevice.supportProtocol.add(2)
    return biLinkDevice
}

/**
 * A null device formats as an empty string. Otherwise the result is userData, peerIp and localIp
 * joined by bars.
 */
fun ShareDevice?.formatString(): String = this?.let { "$userData|$peerIp|${this.localIp}" } ?: ""

const val TAG_HONOR = "HONOR:"

const val ERROR_INVALID_PARAMS = -2

const val ERROR_UN_SUPPORT_OP = -3
const val ERROR_SERVICE_HAPPEN_ERROR = -10
const val HONOR_CODE_SUCCESS = 0
