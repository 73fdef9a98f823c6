/*
 * Names Honor connection failure codes as constants. The 20xx codes run from 2000 to 2023 but are
 * not declared in numeric order, so check the whole list for a clash before adding a value.
 */
package com.belmeno.mgpa.bilink.connect.honor

object ConnectionError {
    const val ERROR_NOT_SUPPORTED = 2000
    const val ERROR_CONTROL_CHANNEL_CONNECT_FAILED = 2001
    const val ERROR_CONTROL_CHANNEL_DATA_EXCEPTION = 2002
    const val ERROR_NO_AVAILABLE_DATA_CHANNEL = 2003
    const val ERROR_DEVICE_CONNECT_FAILED = 2004
    const val ERROR_DATA_SEND_FAILED = 2005

    const val ERROR_REJECT = 2006
    const val ERROR_SAME_BID_BTAG = 2007
    const val ERROR_TIMEOUT = 2008

    const val ERROR_PEER_DEVICE_HOSTSPOT_ON = 2012
    const val ERROR_CAR_AP_CONNECTED = 2014
    const val ERROR_LOCAL_DEVICE_BUSY = 2010
    const val ERROR_PEER_DEVICE_BUSY = 2009
    const val ERROR_ON_READ_FAILED = 2011
    const val ERROR_BLE_OFF = 2013
    const val ERROR_PEER_DEVICE_WIFI_OFF = 2015
    const val ERROR_P2P_LINK_FAILED_REASON_TIMEOUT = 2016
    const val ERROR_P2P_LINK_FAILED_IP_INVALID = 2017
    const val ERROR_P2P_LINK_PASSWORD_INVALID = 2018
    const val ERROR_P2P_LINK_P2P1_FAILED = 2019
    const val ERROR_P2P_LINK_NAME_OVER_LIMIT = 2020
    const val ERROR_PHONE_AP_CONNECTED = 2021
    const val ERROR_WIFI_P2P_FAILED = 2022
    const val ERROR_BLUETOOTH_KEY_MISSING = 2023

    // 解组原因
    const val ERROR_NEED_TO_REMOVE_GROUP = 6001
}
